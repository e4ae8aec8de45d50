package com.android.gift.ebooking.model;

/**
 * One traveller of a certificate. idType is a credential type name such as ID_CARD.
 */
public class VisitorModel {
    private String name;
    private String mobile;
    private String idNo;
    private String idType;

    public String getIdNo() {
        return idNo;
    }

    public String getIdType() {
        return idType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
