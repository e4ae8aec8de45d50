/*
 * Holds one OkHttpClient built from the builder's TLS pair and hostname verifier. get and post
 * turn an LvmmRequest into an OkHttp request and share enqueue, which stamps the User-Agent,
 * registers the call to obtain its id and gives it a dispatcher that OkHttp calls back. The static
 * query helpers build the global parameter string once at construction and also serve callers
 * outside the client. The constructor is private, so a client comes only from Builder.build, which
 * reads every builder field once.
 */
package com.alsaria.networksdk;

import com.alsaria.networksdk.handler.AbsCallbackDispatcher;
import com.alsaria.networksdk.handler.SimpleResponseHandler;
import com.alsaria.networksdk.https.HttpsArgs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SDK's HTTP client over OkHttp. Each call is registered with UniversalCallsManager under an
 * id made from a running cursor and the request's tag, and runs asynchronously; its outcome goes
 * to the handler through the handler's dispatcher.
 */
public class LvmmHttpClient {

    /**
     * Built once per client; its TLS settings cannot change after construction.
     */
    private final OkHttpClient okHttpClient;
    private final String userAgent;
    private final String globalQueryParamsString;

    private LvmmHttpClient(Builder builder) {
        // httpsArgs must be set before build(), because it is dereferenced here.
        this.okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(builder.httpsArgs.getSSLSocketFactory(), builder.httpsArgs.getTrustManager())
                .hostnameVerifier(builder.hostnameVerifier)
                .build();
        this.userAgent = builder.userAgent;
        // Fixed here, so later changes to the map do not reach this client.
        this.globalQueryParamsString = toQueryString(true, new RequestParams(builder.globalQueryParams));
        // Called on the logger class rather than on this client, so the flag is not held per
        // client.
        NetworkSdkLogger.setDebug(builder.debug);
    }

    /**
     * Appends the string parts of params to url, after "&" when url already has a query and "?"
     * otherwise. With shouldEncodeUrl names and values are URL-encoded as UTF-8. Null or empty
     * params give url unchanged.
     */
    public static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, RequestParams params) {
        if (params == null) {
            return url;
        }
        String query = toQueryString(shouldEncodeUrl, params);
        // An empty query leaves url as it is rather than adding a lone "?".
        if (query.length() == 0) {
            return url;
        }
        // Example: url "a?x=1" with a=b gives "a?x=1&a=b", and url "a" gives "a?a=b".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * name=value pairs joined with "&"; file and stream parts are left out. With encode names and
     * values are URL-encoded as UTF-8.
     */
    public static String toQueryString(boolean encode, RequestParams params) {
        // Without encoding the text is whatever RequestParams.getParamString builds, and the part
        // filtering below applies only to the encoded path.
        if (!encode) {
            return params.getParamString();
        }
        StringBuilder query = new StringBuilder();
        for (PartWrapper wrapper : params.getPartWrappers()) {
            // Non-string parts are skipped so that the query holds text parameters only.
            if (wrapper.partType != PartWrapper.PART_TYPE.STRING) {
                continue;
            }
            // The separator goes before every pair but the first, so there is no leading or
            // trailing "&".
            if (query.length() > 0) {
                query.append("&");
            }
            // Example: name "q" with value "a b&c" becomes "q=a+b%26c".
            query.append(encode(wrapper.name)).append("=").append(encode(wrapper.value));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new AssertionError(e);
        }
    }

    /**
     * Cancels every registered call whose tag has the same hash code. Cancelled calls report
     * only onCancelled to their handlers.
     */
    public void cancelByTag(Object tag) {
        // Calls are taken out of the manager's registry and then cancelled; OkHttp ignores cancel
        // on a call that has already finished.
        for (Call call : UniversalCallsManager.getInstance().removeCallsByTag(tag)) {
            call.cancel();
        }
    }

    /**
     * The builder's global parameters as an encoded query string, without a leading "?".
     */
    public String getGlobalQueryParamsString() {
        return globalQueryParamsString;
    }

    /**
     * Sends the request with its params in the query string.
     *
     * @return the request id
     */
    public long get(LvmmRequest request, SimpleResponseHandler responseHandler) {
        // The HTTP method is passed in, so one LvmmRequest can build either the GET or the POST
        // form.
        return enqueue(request.buildOkRequest(LvmmRequest.METHOD.GET), request.getTag(), responseHandler);
    }

    /**
     * Sends the request with its params as the body (see LvmmRequest); params must be set.
     *
     * @return the request id
     */
    public long post(LvmmRequest request, SimpleResponseHandler responseHandler) {
        return enqueue(request.buildOkRequest(LvmmRequest.METHOD.POST), request.getTag(), responseHandler);
    }

    /**
     * Registers the call before it starts, so it can be cancelled by tag at once. A handler
     * without its own dispatcher gets the SimpleResponseHandler one. onStart is posted before the
     * call is queued; the other callbacks come from OkHttp's thread through the dispatcher.
     */
    private long enqueue(Request okRequest, Object tag, SimpleResponseHandler responseHandler) {
        // The header is set on a copy, and header replaces any User-Agent the request already had.
        okRequest = okRequest.newBuilder().header("User-Agent", userAgent).build();
        Call call = okHttpClient.newCall(okRequest);
        // Registering before the dispatcher and enqueue gives the call its id and makes it
        // reachable by cancelByTag before OkHttp runs it.
        long id = UniversalCallsManager.getInstance().putCall(call, tag);
        // A handler may supply its own dispatcher for this id; null falls back to the default one.
        AbsCallbackDispatcher dispatcher = responseHandler.getCallbackDispatcher(id);
        if (dispatcher == null) {
            dispatcher = new SimpleResponseHandler.Dispatcher(responseHandler, id);
        }
        dispatcher.onStart(id, call);
        call.enqueue(dispatcher);
        return id;
    }

    /**
     * Collects the settings for one client. Every field is read once in the private constructor,
     * so changing the builder after build() does not affect a client it already built.
     */
    public static final class Builder {
        private String userAgent;
        private Map<String, String> globalQueryParams;
        private HttpsArgs httpsArgs;
        private HostnameVerifier hostnameVerifier;
        private boolean debug;

        public LvmmHttpClient build() {
            return new LvmmHttpClient(this);
        }

        /**
         * Turns the SDK's logging on or off.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Parameters every URL carries; read through getGlobalQueryParamsString. Null or empty
         * values are left out.
         */
        public Builder globalQueryParams(Map<String, String> globalQueryParams) {
            this.globalQueryParams = globalQueryParams;
            return this;
        }

        /**
         * OkHttp rejects a null verifier, so this must be set before build().
         */
        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        /**
         * Supplies the socket factory and the trust manager and must be set before build().
         */
        public Builder httpsArgs(HttpsArgs httpsArgs) {
            this.httpsArgs = httpsArgs;
            return this;
        }

        /**
         * Sent as the User-Agent header of every request.
         */
        public Builder userAgent(String userAgent) {
            // Must be non-null, because enqueue passes it to OkHttp's header, which rejects null.
            this.userAgent = userAgent;
            return this;
        }
    }
}
