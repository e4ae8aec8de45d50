/*
 * Response wrapper carrying an OrderList in its data field.
 */
package com.android.gift.ebooking.model;

public class OrderListResponse extends BaseModel {
    public OrderList data;
}
