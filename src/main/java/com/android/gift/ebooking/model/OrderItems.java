/*
 * Bean pairing a String orderId with a list of OrderItemModel entries; the list is null until set.
 */
package com.android.gift.ebooking.model;

import java.util.List;

public class OrderItems {
    private String orderId;
    private List<OrderItemModel> ebkCertifAPPs;

    public List<OrderItemModel> getEbkCertifAPPs() {
        return ebkCertifAPPs;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setEbkCertifAPPs(List<OrderItemModel> ebkCertifAPPs) {
        this.ebkCertifAPPs = ebkCertifAPPs;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
