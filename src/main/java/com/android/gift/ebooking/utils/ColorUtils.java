/*
 * Converts a "#RRGGBB" or "#FFRRGGBB" string into an Android ARGB int whose alpha byte comes from
 * a 0 to 1 fraction. Any other shape, an alpha byte other than ff, or an out-of-range fraction
 * throws.
 */
package com.android.gift.ebooking.utils;

/**
 * 颜色工具类
 */
public class ColorUtils {
    /**
     * 修改颜色透明度
     *
     * @param color #ffffff
     * @param alpha 0.0f ~ 1.0f
     */
    public static int withAlpha(String color, float alpha) {
        if (alpha > 1.0f || alpha < 0.0f) {
            throw new IllegalArgumentException("Alpha value must between(contain) 1.0f and 0.0f");
        }
        if (color != null && color.trim().length() > 0 && color.charAt(0) == '#') {
            long newColor = 0;
            if (color.length() == 7) {
                newColor = Long.parseLong(color.substring(1), 16);
                // Alpha is 255 * alpha, truncated and moved to the top byte. For example,
                // "#ffffff" with 0.5 gives 127 (0x7f), so the result is 0x7fffffff.
                newColor = newColor | Long.parseLong(Integer.toHexString((int) (255 * alpha)) + "000000", 16);
            } else if (color.length() == 9) {
                // Only an opaque alpha byte may be replaced.
                if (color.substring(1, 3).equalsIgnoreCase("ff")) {
                    newColor = Long.parseLong(Integer.toHexString((int) (255 * alpha)) + color.substring(3), 16);
                } else {
                    throw new RuntimeException("Already set alpha value");
                }
            } else {
                throw new IllegalArgumentException("Unknown color:" + color);
            }
            // Narrowing keeps the low 32 bits, so high alphas give negative ints such as
            // 0xffffffff, which is the usual form of Android color ints.
            return (int) newColor;
        } else {
            throw new IllegalArgumentException("Unknown color:" + color);
        }
    }
}
