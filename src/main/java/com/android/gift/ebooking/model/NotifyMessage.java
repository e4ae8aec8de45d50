/*
 * Announcement record with getters only, filled by reflective parsing.
 */
package com.android.gift.ebooking.model;

/**
 * One announcement. title and content are HTML. The list answer carries beginDate (at least 10
 * characters), the detail answer beginTime.
 */
public class NotifyMessage {
    /**
     * Also the key of the read flag kept on the device.
     */
    private String announcementId;
    private String title;
    private String content;
    /**
     * Each answer fills only one of the two date fields, so the other stays null and callers must
     * pick the one that matches the answer.
     */
    private String beginDate;
    private String beginTime;

    public String getAnnouncementId() {
        return announcementId;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
