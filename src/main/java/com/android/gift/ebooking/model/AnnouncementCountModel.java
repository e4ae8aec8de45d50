/*
 * Holds one total count, which stays zero when not set.
 */
package com.android.gift.ebooking.model;

public class AnnouncementCountModel {
    public int totalNum;
}
