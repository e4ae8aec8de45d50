/*
 * One list row, with getters only and filled by reflective parsing.
 */
package com.android.gift.ebooking.model;

/**
 * One certificate row of the order list. orderId must be present (it is trimmed);
 * parentCategoryId 1, 5 or 14 picks the hotel, ticket or route detail screen.
 */
public class OrderItemModel {
    private String orderId;
    private String certifId;
    private String certifStatus;
    private String certifTypeNameCN;
    /**
     * An int, unlike the String parentCategoryId of OrderDetailModel, so a missing value reads as
     * 0 and matches none of 1, 5 or 14; callers need a fallback for that case.
     */
    private int parentCategoryId;
    private String productName;
    private String suppGoodsName;
    private String applyTime;

    public String getApplyTime() {
        return applyTime;
    }

    public String getCertifId() {
        return certifId;
    }

    public String getCertifStatus() {
        return certifStatus;
    }

    public String getCertifTypeNameCN() {
        return certifTypeNameCN;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSuppGoodsName() {
        return suppGoodsName;
    }
}
