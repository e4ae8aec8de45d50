/*
 * Static entry point that forwards each request, cancel, init and image load unchanged to
 * HttpClientHelper. init must run before any request or image load, because the helper builds its
 * shared client there.
 */
package com.android.gift.ebooking.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsaria.networksdk.RequestParams;

public class HttpApi {
    public static void get(Context context, String url, RequestParams params, HttpCallback callback) {
        HttpClientHelper.get(context, url, params, callback);
    }

    public static void post(Context context, String url, RequestParams params, HttpCallback callback) {
        HttpClientHelper.post(context, url, params, callback);
    }

    public static void cancel(Context context) {
        HttpClientHelper.cancel(context);
    }

    public static void init(Context context) {
        HttpClientHelper.init(context);
    }

    /**
     * Blocks the calling thread until the image is downloaded, and returns null on any failure.
     */
    public static Bitmap loadBitmap(Context context, String url, RequestParams params) {
        return HttpClientHelper.loadBitmap(context, url, params);
    }
}
