/*
 * Base for callback dispatchers that bind one call id to a response handler. The final onResponse
 * and onFailure hand work to the subclass hooks and always drop the call from the shared
 * UniversalCallsManager; onStart reaches the handler only while the call is not cancelled.
 */
package com.alsaria.networksdk.handler;

import com.alsaria.networksdk.OkCallbackExtension;
import com.alsaria.networksdk.UniversalCallsManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallbackDispatcher implements OkCallbackExtension {
    public static final long BUFFER_SIZE = 8192;
    protected final LvmmResponseHandler responseHandler;
    protected final long callId;
    protected final UniversalCallsManager callsManager;

    public AbsCallbackDispatcher(LvmmResponseHandler responseHandler, long callId) {
        this.responseHandler = responseHandler;
        this.callId = callId;
        this.callsManager = UniversalCallsManager.getInstance();
    }

    protected void cleanup() {
        callsManager.removeCallById(callId);
    }

    protected abstract void processResponse(Call call, Response response);

    protected abstract void processFailure(Call call, IOException error);

    @Override
    public final void onFailure(Call call, IOException error) {
        cleanup();
        processFailure(call, error);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // cleanup sits in finally so the call leaves the registry even if processResponse throws;
        // in onFailure it runs before the hook instead.
        try {
            processResponse(call, response);
        } finally {
            cleanup();
        }
    }

    @Override
    public void onStart(final long callId, Call call) {
        if (shouldInvokeHandler(call)) {
            responseHandler.fireOnStart(callId);
        }
    }

    protected boolean shouldInvokeHandler(Call call) {
        return responseHandler != null && !call.isCanceled();
    }
}
