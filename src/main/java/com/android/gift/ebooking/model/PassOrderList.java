package com.android.gift.ebooking.model;

import java.util.List;

/**
 * One page of PassOrder entries plus the next-page flag.
 */
public class PassOrderList {
    private boolean hasNextPage;
    private List<PassOrder> ebkClientOrderSearchVoList;

    public List<PassOrder> getEbkClientOrderSearchVoList() {
        return ebkClientOrderSearchVoList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setEbkClientOrderSearchVoList(List<PassOrder> ebkClientOrderSearchVoList) {
        this.ebkClientOrderSearchVoList = ebkClientOrderSearchVoList;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }
}
