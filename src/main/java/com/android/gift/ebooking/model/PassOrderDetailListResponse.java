/*
 * Response wrapper carrying a PassOrderDetailList, the type OrderDetailCallback parses.
 */
package com.android.gift.ebooking.model;

public class PassOrderDetailListResponse extends BaseModel {
    public PassOrderDetailList data;
}
