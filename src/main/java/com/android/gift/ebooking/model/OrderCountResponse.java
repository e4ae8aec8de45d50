/*
 * Response wrapper whose data holds a single int count.
 */
package com.android.gift.ebooking.model;

public class OrderCountResponse extends BaseModel {
    public Count data;

    public static class Count {
        public int count;
    }
}
