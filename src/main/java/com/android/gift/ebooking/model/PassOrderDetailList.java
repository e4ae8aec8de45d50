/*
 * Holds a list of PassOrderDetail entries, which stays null until it is set.
 */
package com.android.gift.ebooking.model;

import java.util.List;

public class PassOrderDetailList {
    private List<PassOrderDetail> ebkOrderPassDetailVoList;

    public List<PassOrderDetail> getEbkOrderPassDetailVoList() {
        return ebkOrderPassDetailVoList;
    }

    public void setEbkOrderPassDetailVoList(List<PassOrderDetail> ebkOrderPassDetailVoList) {
        this.ebkOrderPassDetailVoList = ebkOrderPassDetailVoList;
    }

}
