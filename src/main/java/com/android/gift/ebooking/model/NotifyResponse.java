/*
 * Response wrapper carrying a NotifyModel in its data field.
 */
package com.android.gift.ebooking.model;

public class NotifyResponse extends BaseModel {
    public NotifyModel data;
}
