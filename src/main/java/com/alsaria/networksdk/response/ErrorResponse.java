/*
 * Result of a failed call: no HTTP response is kept, so the response getters give base defaults,
 * and getError returns the stored cause.
 */
package com.alsaria.networksdk.response;

import okhttp3.Call;

/**
 * 网络访问的结果信息
 */
public class ErrorResponse extends LvmmResponse {

    protected final Throwable error;

    public ErrorResponse(long id, Call call, Throwable error) {
        super(id, call, null);
        this.error = error;
    }

    @Override
    public Throwable getError() {
        return error;
    }
}
