/*
 * Holds an immutable description of an HTTP call (URL, headers, parameters, tag, URL-encoding
 * flag) built through the nested Builder, and turns it into an OkHttp Request on demand.
 * buildOkRequest is the entry point: it records the chosen method, delegates to the GET or POST
 * builder, then caches the body's content type and length so callers can read them afterwards. GET
 * places the parameters in the query string, while POST picks an empty, form or multipart body
 * depending on the parameters held.
 */
package com.alsaria.networksdk;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求封装
 */
public class LvmmRequest {

    private static final String TAG = LvmmRequest.class.getSimpleName();
    protected final Headers headers;
    protected final String url;
    protected final RequestParams params;
    protected final Object tag;
    protected final boolean isUrlEncodingEnabled;

    /**
     * Null until buildOkRequest runs; it is set there so getMethod reports the method of the last
     * build.
     */
    protected METHOD method;

    /**
     * Filled by buildOkRequest from the built body; before any build they keep their defaults of
     * null and 0.
     */
    protected String bodyContentType;
    protected long bodyContentLength;

    public enum METHOD {
        POST, GET
    }

    Request buildOkRequest(METHOD method) {
        this.method = method;
        Request request;
        switch (method) {
        case POST:
            request = buildOkRequestForPost();
            break;
        case GET:
            request = buildOkRequestForGet();
            break;
        default:
            request = buildOkRequestForGet();
            break;
        }

        // A GET request carries no body, so it lands in the else branch with length -1; a POST
        // always has a body, even when it is empty.
        if (request.body() != null) {
            if (request.body().contentType() != null) {
                bodyContentType = request.body().contentType().toString();
            }
            try {
                // contentLength may throw for bodies that must be read to be measured; -1 then
                // marks the length as unknown, the same value stream bodies report.
                bodyContentLength = request.body().contentLength();
            } catch (IOException e) {
                bodyContentLength = -1;
            }
        }
        else {
            bodyContentType = null;
            bodyContentLength = -1;
        }

        NetworkSdkLogger.info(TAG, "port:" + request.url().port());
        return request;
    }

    Request buildOkRequestForGet() {
        String url = LvmmHttpClient.getUrlWithQueryString(isUrlEncodingEnabled, this.url, params);
        return new Request.Builder().url(url)
                .headers(headers)
                .get()
                .build();
    }

    /**
     * Requires params to be set, since its part list is read without a null check. Example: params
     * holding only put("a", "1") yield a form body a=1, while adding a File part switches the
     * whole body to multipart/form-data.
     */
    Request buildOkRequestForPost() {
        Request request;
        List<PartWrapper> partWrappers = Collections.unmodifiableList(params.getPartWrappers());
        // With no parameters an empty byte array without a content type is posted, because
        // OkHttp's post() needs a non-null body.
        if (partWrappers.isEmpty()) {
            request = new Request.Builder()
                    .url(url)
                    .headers(headers)
                    .post(RequestBody.create(null, new byte[0]))
                    .build();
        }
        else {
            if (params.hasMultipart()) {
                // If the params has multiparts, using MultipartBody.Builder as collection of parts.
                MultipartBody.Builder builder = new MultipartBody.Builder();

                for (PartWrapper wrapper : partWrappers) {
                    MultipartBody.Part part = wrapper.part;
                    // File and stream wrappers already hold a prebuilt part; string wrappers hold
                    // only a name and a value, so their part is created here.
                    if (wrapper.partType == PartWrapper.PART_TYPE.STRING) {
                        if (part == null) {
                            part = MultipartBody.Part.createFormData(wrapper.name, wrapper.value);
                        }
                    }
                    builder.addPart(part);
                }

                MultipartBody body = builder.setType(MultipartBody.FORM)
                        .build();

                request = new Request.Builder()
                        .url(url)
                        .headers(headers)
                        .post(body)
                        .build();
            }
            else {
                // Using FormBody.Builder as collection of parts.
                FormBody.Builder builder = new FormBody.Builder();
                // Reached only when every wrapper is a STRING part, so name and value are the
                // fields that carry the data.
                for (PartWrapper wrapper : partWrappers) {
                    builder.add(wrapper.name, wrapper.value);
                }
                request = new Request.Builder()
                        .url(url)
                        .headers(headers)
                        .post(builder.build())
                        .build();
            }
        }

        return request;
    }

    public long getBodyContentLength() {
        return bodyContentLength;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public METHOD getMethod() {
        return method;
    }

    public RequestParams getParams() {
        return params;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public boolean isUrlEncodingEnabled() {
        return isUrlEncodingEnabled;
    }

    /**
     * headers.build() freezes the builder's headers, so later calls on the same Builder do not
     * change this request.
     */
    private LvmmRequest(Builder builder) {
        this.url = builder.url;
        this.params = builder.params;
        this.tag = builder.tag;
        this.isUrlEncodingEnabled = builder.isUrlEncodingEnabled;
        this.headers = builder.headers.build();
    }

    public static final class Builder {
        private String url;
        /**
         * URL encoding stays on unless it is turned off explicitly.
         */
        private boolean isUrlEncodingEnabled = true;
        private RequestParams params;
        private Object tag;
        private Headers.Builder headers = new Headers.Builder();

        /**
         * Appends a value and keeps earlier values for the same name; header() replaces them
         * instead and removeHeader drops them all.
         */
        public Builder addHeader(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public LvmmRequest build() {
            return new LvmmRequest(this);
        }

        public Builder header(String key, String value) {
            headers.set(key, value);
            return this;
        }

        public Builder isUrlEncodingEnabled(boolean isUrlEncodingEnabled) {
            this.isUrlEncodingEnabled = isUrlEncodingEnabled;
            return this;
        }

        public Builder params(RequestParams params) {
            this.params = params;
            return this;
        }

        public Builder removeHeader(String key) {
            headers.removeAll(key);
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

    }
}
