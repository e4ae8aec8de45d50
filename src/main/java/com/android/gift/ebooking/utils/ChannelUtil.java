/*
 * Gives the one channel name every caller gets, through either getter.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;

/**
 * The distribution channel of this build. There is one fixed channel; no per-market variants.
 */
public class ChannelUtil {

    /**
     * Both getters return this same value, so the about screen and requests always agree.
     */
    private static final String CHANNEL = "official";

    /**
     * Sent as secondChannel with every request.
     */
    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * Shown on the about screen.
     */
    public static String getChannelId(Context context) {
        return CHANNEL;
    }
}
