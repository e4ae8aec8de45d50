/*
 * Reads and writes values in one private SharedPreferences file named by preferenceFileName. The
 * get methods return a given default or a fixed fallback when a key is missing. Each put opens an
 * editor and calls commit, which writes to disk on the calling thread and returns whether the
 * write succeeded. The set methods need API 11.
 */
package com.android.gift.ebooking.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceUtils {

    /**
     * Public and mutable. Changing it redirects every later call to another file, and values saved
     * under the old name are no longer seen.
     */
    public static String preferenceFileName = "TrineaAndroidCommon";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).getString(
                key, defaultValue);
    }

    /**
     * 将字符串值与键值相放入偏好设置。
     * 
     * @param context
     * @param key
     * @param value
     * @return 是否成功
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();

        editor.putString(key, value);
        // commit blocks until the file is written, so calls on the main thread delay it by the
        // write time.
        return editor.commit();
    }

    /**
     * 获取键值对应的字符串。
     * 
     * @param context
     * @param key
     * @return 字符串值，如果键值对应的值未存储过，则返回null。
     */
    public static String getStringOrNull(Context context, String key) {
        // Null is returned both for a missing key and for a key stored with a null value.
        return getString(context, key, null);
    }
    /**
     * 将整数值与键值相放入偏好设置。
     * 
     * @param context
     * @param key
     * @param value
     * @return 是否成功
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();

        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 获取键值对应的整数。
     * 
     * @param context
     * @param key
     * @param defaultValue 若没有key的存储，则使用defaultValue
     * 
     * @return 整数值
     */
    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).getInt(key,
                defaultValue);
    }

    /**
     * 获取键值对应的整数。
     * 
     * @param context
     * @param key
     * @return 整数值，如果键值对应的值未存储过，则返回-1。
     */
    public static int getIntOrMinusOne(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getIntWithDefault(context, key, -1);
    }

    /**
     * 将布尔值与键值相放入偏好设置。
     * 
     * @param context
     * @param key
     * @param value
     * @return 是否成功
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();

        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获取键值对应的布尔值。
     * 
     * @param context
     * @param key
     * @param defaultValue 若没有key的存储，则使用defaultValue
     * @return 布尔值
     */
    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).getBoolean(
                key, defaultValue);
    }

    /**
     * 获取键值对应的布尔值。
     * 
     * @param context
     * @param key
     * @return 布尔值，如果键值对应的值未存储过，则返回false。
     */
    public static boolean getBooleanOrFalse(Context context, String key) {
        // A stored false cannot be told apart from a missing key.
        return getBooleanWithDefault(context, key, false);
    }
    @TargetApi(11)
    public static boolean putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();

        editor.putStringSet(key, value);
        return editor.commit();
    }
    @TargetApi(11)
    public static Set<String> getStringSetWithDefault(Context context, String key,
            Set<String> defaultValue) {
        // The SharedPreferences contract forbids changing the returned set. Copy it before
        // editing.
        return context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).getStringSet(
                key, defaultValue);
    }
    @TargetApi(11)
    public static Set<String> getStringSetOrNull(Context context, String key) {
        return getStringSetWithDefault(context, key, null);
    }


}
