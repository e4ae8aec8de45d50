/*
 * Title and text of a push payload, with getters only and filled by reflective parsing.
 */
package com.android.gift.ebooking.model;

/**
 * A push payload shown as a notification.
 */
public class PushMessageModel {
    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
