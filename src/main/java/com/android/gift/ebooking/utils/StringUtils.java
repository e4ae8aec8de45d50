/*
 * Holds small string checks used for input validation.
 */
package com.android.gift.ebooking.utils;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null and for a sequence of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isValidPhone(String phone) {
        // For example, "13812345678" matches, while "12812345678" fails on its second digit and a
        // 10-digit number fails on length; matches() tests the whole string.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
