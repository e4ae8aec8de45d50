/*
 * Response wrapper carrying a PassOrderList in its data field.
 */
package com.android.gift.ebooking.model;

public class PassOrderListResponse extends BaseModel {
    public PassOrderList data;
}
