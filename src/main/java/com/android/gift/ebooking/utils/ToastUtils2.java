/*
 * Shows a toast right away. showToast uses the short duration, and showToastWithDuration passes
 * any Toast duration through.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast管理类
 *
 */

public class ToastUtils2 {
    public static void showToast(Context context, CharSequence msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
