/*
 * Response wrapper whose data holds one NotifyMessage under ebkAnnouncementAPP.
 */
package com.android.gift.ebooking.model;

public class NotifyDetailResponse extends BaseModel {
    public NotifyDetailModel data;

    public static class NotifyDetailModel {
        public NotifyMessage ebkAnnouncementAPP;
    }
}
