/*
 * A page of PassQueryModel rows with a next-page flag, filled by the constructor or the setters.
 * The getter returns the held list itself, so adding to or clearing what it returns changes this
 * object, as the fragment does when it merges pages.
 */
package com.android.gift.ebooking.model;

import java.util.List;

public class PassQueryList {
    private boolean hasNextPage;
    private List<PassQueryModel> ebkClientOrderSearchVoList;

    public PassQueryList(boolean hasNextPage, List<PassQueryModel> ebkClientOrderSearchVoList) {
        this.hasNextPage = hasNextPage;
        this.ebkClientOrderSearchVoList = ebkClientOrderSearchVoList;
    }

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
