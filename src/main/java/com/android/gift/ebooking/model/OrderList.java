/*
 * One page of OrderItems with a next-page flag; the flag starts false and the list null until the
 * setters run.
 */
package com.android.gift.ebooking.model;

import java.util.List;

public class OrderList {
    private boolean hasNextPage;
    private List<OrderItems> ebkCertifAppResponseList;

    public List<OrderItems> getEbkCertifAppResponseList() {
        return ebkCertifAppResponseList;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setEbkCertifAppResponseList(List<OrderItems> ebkCertifAppResponseList) {
        this.ebkCertifAppResponseList = ebkCertifAppResponseList;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

}
