/*
 * Reads and writes int and boolean values in the "active_info" shared preferences file. The
 * setters do nothing on a null context and commit synchronously. The getters return 0 or false for
 * missing keys and need a non-null context.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences保存/读取信息
 */
public class SpUtils {


    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("active_info", Context.MODE_APPEND);
            SharedPreferences.Editor edit = share.edit();
            edit.putBoolean(key, value);
            // commit writes to storage before returning, so a read that follows sees the value.
            edit.commit();
        }
    }


    public static int getInt(Context context, String key) {

        SharedPreferences share = context.getSharedPreferences("active_info", Context.MODE_APPEND);

        return share.getInt(key, 0);
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public static boolean getBoolean(Context context, String key) {

        SharedPreferences share = context.getSharedPreferences("active_info", Context.MODE_APPEND);
        return share.getBoolean(key, false);
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences share = context.getSharedPreferences("active_info", Context.MODE_APPEND);
            SharedPreferences.Editor edit = share.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }


}
