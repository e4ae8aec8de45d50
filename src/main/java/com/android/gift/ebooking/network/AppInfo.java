package com.android.gift.ebooking.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.gift.ebooking.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * App, device and session values that HttpClientHelper sends with each request.
 */
public class AppInfo {

    /**
     * App channel, version and Android release, e.g. "ANDROID_EBK/3.5.0 (Android 15)".
     */
    public static String getUserAgent(Context context) {
        return "ANDROID_EBK/" + getVersionName(context) + " (Android " + getOsVersion() + ")";
    }

    /**
     * The session id stored under "lvsessionid"; null until the first one is fetched.
     */
    public static String getSessionId(Context context) {
        return PreferenceUtils.getStringOrNull(context, "lvsessionid");
    }

    public static String getVersionName(Context context) {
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
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new AssertionError(e);
        }
        return builder.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
