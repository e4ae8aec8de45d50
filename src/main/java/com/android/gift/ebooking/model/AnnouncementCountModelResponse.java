/*
 * Response wrapper carrying an AnnouncementCountModel in its data field.
 */
package com.android.gift.ebooking.model;

public class AnnouncementCountModelResponse extends BaseModel {
    public AnnouncementCountModel data;
}
