/*
 * Converts dp to pixels with the screen density; the other two methods call dp2px.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;

public class DensityUtils {
    /**
     * Converts dp to whole pixels, rounding to the nearest; negative values keep their sign.
     */
    public static int dp2px(Context context, int dp) {
        // For example, at density 1.5, dp 3 gives 4.5, which rounds to 5; dp -3 gives -4.5, which
        // Math.round takes to -4.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }
}
