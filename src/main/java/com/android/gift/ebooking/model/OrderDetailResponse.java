/*
 * Response wrapper carrying an OrderDetailModel in its data field.
 */
package com.android.gift.ebooking.model;

public class OrderDetailResponse extends BaseModel {
    public OrderDetailModel data;
}
