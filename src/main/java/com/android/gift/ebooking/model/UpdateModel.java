/*
 * Version-check answer with getters only. The fields are independent of each other, so forceUpdate
 * can be true while no update is offered.
 */
package com.android.gift.ebooking.model;

/**
 * Answer of the version check. An update is offered only when hasNewVersion is true and updateUrl
 * is not empty.
 */
public class UpdateModel {
    private boolean hasNewVersion;
    private boolean forceUpdate;
    /**
     * Callers check this for null as well as for empty before use.
     */
    private String updateUrl;
    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }
}
