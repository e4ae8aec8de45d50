/*
 * Builds the shared HTTP client and sends GET and POST requests through it. It also downloads
 * images with a plain HTTPS connection. get and post wrap the caller's callback in an HttpCallback
 * that tolerates a null callback and keeps the caller's interception setting. The wrapper is bound
 * to the request context so interception can show toasts or redirect. Every URL is built by
 * buildUrl, which appends global query parameters fixed at init and per-request common parameters.
 * init must run first, because buildUrl and the request calls dereference client. Requests are
 * tagged with their context so cancel can drop all of them at once.
 */
package com.android.gift.ebooking.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gift.ebooking.utils.ChannelUtil;
import com.android.gift.ebooking.utils.DeviceIdUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.StringUtils;
import com.alsaria.networksdk.LvmmHttpClient;
import com.alsaria.networksdk.LvmmRequest;
import com.alsaria.networksdk.RequestParams;
import com.alsaria.networksdk.https.HttpsArgs;
import com.alsaria.networksdk.https.HttpsUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClientHelper {

    /**
     * Null until init runs; get, post, buildUrl and loadBitmap all assume it is set.
     */
    public static LvmmHttpClient client;

    public static long get(Context context, String url, RequestParams params, final HttpCallback callback) {
        if (params == null) {
            params = new RequestParams();
        }
        // Defaults to interception on when no callback is given, so server codes such as -3 still
        // clear the session.
        boolean interceptEnabled = true;
        if (callback != null) {
            interceptEnabled = callback.getInterceptEnabled();
        }
        // The wrapper, not the caller's callback, receives setContext. As a result, interception
        // always uses this request's context.
        HttpCallback resultCallback = new HttpCallback(interceptEnabled) {
            @Override
            public void onError(int httpCode, Throwable error) {
                if (callback != null) {
                    callback.onError(httpCode, error);
                }

            }

            @Override
            public void onContent(String response) {
                LogUtil.log("lvmmapi  postData()  response:" + response);
                if (callback == null) {
                    return;
                }
                if (response != null) {
                    callback.onContent(response);
                } else {
                    // A null body on success is turned into an error reported with status 200, so
                    // callers never see null content.
                    callback.onError(HttpURLConnection.HTTP_OK, new Exception("网络不给力，请重试"));
                }
            }

            @Override
            public void onSuccessIntercepted(String response) {
                if (callback != null) {
                    callback.onSuccessIntercepted(response);
                }
            }

            @Override
            public void onStart(long requestId) {
                if (callback != null) {
                    callback.onStart(requestId);
                }
            }
        };
        // Must be set before the request is sent, since interceptResponse reads it when the
        // response arrives.
        resultCallback.setContext(context);
        // separated is false, so params are placed in the URL's query string, because a GET has no
        // body.
        String fullUrl = buildUrl(context, url, params, false);
        LogUtil.log("http url is:" + fullUrl);
        // Tagging with the context lets cancel(context) drop every request started from that
        // context.
        LvmmRequest request = new LvmmRequest.Builder()
                .url(fullUrl)
                .tag(context)
                .build();
        return client.get(request, resultCallback);
    }

    public static long post(Context context, String url, RequestParams params, final HttpCallback callback) {
        // An empty URL returns -1 without sending anything or calling the callback. get has no
        // such check.
        if (StringUtils.isEmpty(url)) {
            return -1;
        }
        if (params == null) {
            params = new RequestParams();
        }
        boolean interceptEnabled = true;
        if (callback != null) {
            interceptEnabled = callback.getInterceptEnabled();
        }
        HttpCallback resultCallback = new HttpCallback(interceptEnabled) {
            @Override
            public void onError(int httpCode, Throwable error) {
                if (callback != null) {
                    callback.onError(httpCode, error);
                }
            }

            @Override
            public void onContent(String response) {
                LogUtil.log("lvmmapi  postData()  response:" + response);
                if (callback == null) {
                    return;
                }
                if (response != null) {
                    callback.onContent(response);
                } else {
                    callback.onError(HttpURLConnection.HTTP_OK, new Exception("网络不给力，请重试"));
                }
            }

            @Override
            public void onSuccessIntercepted(String response) {
                if (callback != null) {
                    callback.onSuccessIntercepted(response);
                }
            }

            @Override
            public void onStart(long requestId) {
                if (callback != null) {
                    callback.onStart(requestId);
                }
            }
        };
        resultCallback.setContext(context);
        // separated is true, so params stay out of the URL and travel only in the request body.
        // The URL carries only the global and common parameters.
        String fullUrl = buildUrl(context, url, params, true);
        LogUtil.log("http post url is:" + fullUrl);

        LogUtil.log("http post body is:" + params.getParamString());
        LvmmRequest request = new LvmmRequest.Builder()
                .url(fullUrl)
                .tag(context)
                .params(params)
                .build();
        return client.post(request, resultCallback);
    }

    public static void init(Context appContext) {
        // Global query parameters are computed once here. Later changes to device or version
        // values are not reflected until init runs again.
        client = new LvmmHttpClient.Builder()
                .userAgent(AppInfo.getUserAgent(appContext))
                .globalQueryParams(buildGlobalParams(appContext))
                .httpsArgs(new HttpsArgs(HttpsUtils.createHttpsPair(null, null, null)))
                .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .debug(false)
                .build();

    }

    private static Map<String, String> buildCommonParams(Context context, RequestParams params) {
        Map<String, String> commonParams = new HashMap<>();
        // The caller may override lvsessionid and version by putting them in params. In that case
        // the defaults are not added, so the key is not sent twice.
        if (params == null || !params.has("lvsessionid")) {
            commonParams.put("lvsessionid", AppInfo.getSessionId(context));
        }
        if (params == null || !params.has("version")) {
            commonParams.put("version", "1.0.0");
        }
        // Always regenerated, so each call to buildUrl produces a distinct timestamp.
        commonParams.put("clientTimestamp", String.valueOf(System.currentTimeMillis()));
        return commonParams;
    }

    private static Map<String, String> buildGlobalParams(Context appContext) {
        Map<String, String> globalParams = new HashMap<>();
        globalParams.put("formate", "json");
        globalParams.put("udid", DeviceIdUtils.getDeviceId(appContext));
        globalParams.put("firstChannel", "ANDROID_EBK");
        globalParams.put("secondChannel", ChannelUtil.getChannel());
        globalParams.put("lvversion", AppInfo.getVersionName(appContext));
        globalParams.put("lvversionCode", AppInfo.getVersionCode(appContext));
        globalParams.put("osVersion", AppInfo.getOsVersion());
        return globalParams;
    }


    public static void cancel(Context context) {
        if (client != null) {
            client.cancelByTag(context);
        }

    }

    /**
     * Reads client, so init must have run. Global parameters come from the client and common
     * parameters from buildCommonParams; both are appended after the base URL.
     */
    private static String buildUrl(Context context, String url, RequestParams params, boolean separated) {
        String globalParamsString = client.getGlobalQueryParamsString();
        String commonParamsString = AppInfo.toQueryString(buildCommonParams(context, params));
        // Built even when separated is true; in that case it is simply not used.
        String bodyString = LvmmHttpClient.getUrlWithQueryString(true, url, params);
        // Non-separated form joins three parts with "&": the URL carrying params, then global
        // parameters, then common parameters. A URL with no query yet starts it with "?".
        String wholeUrl = bodyString + (bodyString.contains("?") ? "&" : "?") + globalParamsString + "&" + commonParamsString;

        StringBuilder builder = new StringBuilder();
        if (separated) {
            builder.append(url).append(url.contains("?") ? "&" : "?").append(globalParamsString).append("&").append(commonParamsString);
        } else {
            builder.append(wholeUrl);
        }
        return builder.toString();
    }

    public static Bitmap loadBitmap(Context context, String url, RequestParams requestParams) {
        if (requestParams == null) {
            requestParams = new RequestParams();
        }

        // Uses the separated form, so requestParams themselves are not added to this GET URL; only
        // global and common parameters are.
        String fullUrl = buildUrl(context, url, requestParams, true);
        Bitmap result = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        HttpsURLConnection connection = null;
        try {
            // The connection is cast to HTTPS. Any exception here or below, including a failed
            // cast, is swallowed and leaves result null.
            connection = (HttpsURLConnection) new URL(fullUrl).openConnection();
            // Read timeout is 10 seconds and connect timeout is 15 seconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setSSLSocketFactory(HttpsUtils.createHttpsPair(null, null, null).first);

            InputStream input = new BufferedInputStream(connection.getInputStream());
            byte[] data = new byte[8192];
            int current = 0;
            // Reads the whole body into memory in 8 KB chunks before decoding.
            while ((current = input.read(data)) != -1) {
                outputStream.write(data, 0, current);
            }
            input.close();
            // BitmapFactory returns null when the bytes are not a decodable image, so the caller
            // also gets null in that case.
            result = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
        } catch (Exception ignored) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }


        // Null on any network, timeout or decode failure; the caller cannot tell these apart.
        return result;
    }

}
