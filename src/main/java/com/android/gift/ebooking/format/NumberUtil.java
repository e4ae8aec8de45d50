/*
 * Number helpers: parsers that print the stack trace and return 0 on malformed text, a trimmer for
 * trailing fractional zeros, and a scale-by-100 formatter built on both.
 */
package com.android.gift.ebooking.format;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class NumberUtil {

    public static String trimTrailingZeros(String value) {
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        if (value.indexOf(".") > 0) {
            // The pattern is anchored at the end, so the whole trailing run goes: "12.500" becomes
            // "12.5", while "12.000" becomes "12." and the next line drops the dot.
            value = value.replaceAll("0+?$", "");//去掉多余的0
            value = value.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return value;
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int parseInt(String value){
        int result = 0;
        try{
            result = Integer.valueOf(value);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatFen(String value) {
        // "1.5" parses to 1.5, times 100 is 150.0, formatted "150.00", trimmed to "150".
        return trimTrailingZeros(new DecimalFormat("0.00").format(parseDouble(value) * 100));
    }
}
