/*
 * Response wrapper carrying a single PassOrderDetail in data.
 */
package com.android.gift.ebooking.model;

public class PassOrderDetailResponse extends BaseModel {
    public PassOrderDetail data;
}
