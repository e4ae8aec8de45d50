/*
 * Response wrapper whose data holds only a single success flag.
 */
package com.android.gift.ebooking.model;

public class AlertTimeResponse extends BaseModel {
    public AlertTimeModel data;

    public static class AlertTimeModel {
        public boolean success;
    }
}
