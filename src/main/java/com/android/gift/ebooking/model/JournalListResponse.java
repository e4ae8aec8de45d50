/*
 * Response wrapper carrying a JournalList in its data field.
 */
package com.android.gift.ebooking.model;

public class JournalListResponse extends BaseModel {
    public JournalList data;
}
