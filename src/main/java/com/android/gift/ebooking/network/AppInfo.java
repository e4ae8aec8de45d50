/*
 * Static helpers with no state. The version values come from PackageManager on each call, the
 * session id comes from preferences, and the query helper reuses the encoder of LvmmHttpClient.
 */
package com.android.gift.ebooking.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alsaria.networksdk.LvmmHttpClient;
import com.alsaria.networksdk.RequestParams;
import com.android.gift.ebooking.utils.PreferenceUtils;

import java.util.Map;

/**
 * App, device and session values that HttpClientHelper sends with each request.
 */
public class AppInfo {

    /**
     * App channel, version and Android release, e.g. "ANDROID_EBK/3.5.0 (Android 15)".
     */
    public static String getUserAgent(Context context) {
        // When the package info is missing, concatenation turns the null version into the text
        // "null".
        return "ANDROID_EBK/" + getVersionName(context) + " (Android " + getOsVersion() + ")";
    }

    /**
     * The session id stored under "lvsessionid"; null until the first one is fetched.
     */
    public static String getSessionId(Context context) {
        return PreferenceUtils.getStringOrNull(context, "lvsessionid");
    }

    public static String getVersionName(Context context) {
        // Looked up again on every call; nothing is cached.
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * URL-encoded name=value pairs joined with "&". Null or empty values are left out, as
     * RequestParams leaves them out.
     */
    public static String toQueryString(Map<String, String> params) {
        return LvmmHttpClient.toQueryString(true, new RequestParams(params));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returning null makes the version getters return null instead of throwing.
            return null;
        }
    }
}
