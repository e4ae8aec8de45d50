/*
 * Response wrapper carrying a PassQueryList, the type the list callback parses.
 */
package com.android.gift.ebooking.model;

public class PassQueryListResponse extends BaseModel {
    public PassQueryList data;
}
