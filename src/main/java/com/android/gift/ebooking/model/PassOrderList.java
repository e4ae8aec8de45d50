/*
 * Same shape as PassQueryList but with no constructor, so the list is null and hasNextPage false
 * until the setters run.
 */
package com.android.gift.ebooking.model;

import java.util.List;

/**
 * One page of PassQueryModel entries plus the next-page flag.
 */
public class PassOrderList {
    private boolean hasNextPage;
    private List<PassQueryModel> ebkClientOrderSearchVoList;

    public List<PassQueryModel> getEbkClientOrderSearchVoList() {
        return ebkClientOrderSearchVoList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setEbkClientOrderSearchVoList(List<PassQueryModel> ebkClientOrderSearchVoList) {
        this.ebkClientOrderSearchVoList = ebkClientOrderSearchVoList;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
