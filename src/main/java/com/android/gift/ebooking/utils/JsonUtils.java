/*
 * Wraps one shared Gson instance. Conversion errors are printed and turned into a null result.
 */
package com.android.gift.ebooking.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static Gson gson = new Gson();
    /**
     * Null is also what Gson returns for a null input, so a null result does not always mean an
     * error.
     */
    public static <T> T fromJson(String jsonString, Class<T> tClass) {
        try {
            return gson.fromJson(jsonString, tClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
