/*
 * Wraps android.util.Log behind a static switch: every method returns without logging unless
 * setDebug(true) has been called. The overloads without a tag use this class's fully qualified
 * name.
 */
package com.alsaria.networksdk;

import android.util.Log;

/**
 * Log
 */
public final class NetworkSdkLogger {
    private final static String TAG = NetworkSdkLogger.class.getName();

    /**
     * Shared by all callers and false by default, so logging stays silent until it is enabled.
     */
    private static boolean debug;

    public static void error(String text, Throwable e) {
        error(TAG, text, e);
    }

    public static void info(String text) {
        info(TAG, text);
    }

    public static void setDebug(boolean debug) {
        NetworkSdkLogger.debug = debug;
    }

    public static void warn(String text) {
        warn(TAG, text);
    }


    public static void error(String tag, String text, Throwable e) {
        if (!debug) {
            return;
        }
        Log.e(tag, text, e);
    }

    public static void info(String tag, String text) {
        if (!debug) {
            return;
        }
        Log.i(tag, text);
    }

    public static void warn(String tag, String text) {
        if (!debug) {
            return;
        }
        Log.w(tag, text);
    }

    public static void warn(String tag, String text, Throwable e) {
        if (!debug) {
            return;
        }
        Log.w(tag, text, e);
    }
}
