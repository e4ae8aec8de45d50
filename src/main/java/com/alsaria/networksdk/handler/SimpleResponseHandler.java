/*
 * Reads a whole response body into memory. The Dispatcher accumulates the body in one buffer while
 * reporting progress, checks it against Content-Length, and hands the handler a SimpleResponse as
 * success for a 2xx status or as failure otherwise, or reports cancellation.
 */
package com.alsaria.networksdk.handler;

import com.alsaria.networksdk.response.ErrorResponse;
import com.alsaria.networksdk.response.LvmmResponse;
import com.alsaria.networksdk.response.SimpleResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import okio.Buffer;
import okio.Source;

public abstract class SimpleResponseHandler extends LvmmResponseHandler {

    @Override
    public final void onSuccess(LvmmResponse response) {
        onSuccess((SimpleResponse) response);
    }

    @Override
    public AbsCallbackDispatcher getCallbackDispatcher(long callId) {
        return null;
    }

    public abstract void onSuccess(SimpleResponse response);

    public static class Dispatcher extends AbsCallbackDispatcher {

        public Dispatcher(SimpleResponseHandler responseHandler, long callId) {
            super(responseHandler, callId);
        }

        protected byte[] getBytes(final Response response, Call call) throws IOException {
            Source source = response.body().source();
            Buffer sinkBuffer = new Buffer();
            long fileSize = response.body().contentLength();
            long totalBytesRead = 0L, bytesRead = 0L;
            byte[] bytes = null;
            try {
                do {
                    // Unlike the file download, nothing drains sinkBuffer, so it grows to hold the
                    // entire body before readByteArray.
                    bytesRead = source.read(sinkBuffer, BUFFER_SIZE);
                    totalBytesRead += (bytesRead == -1) ? 0 : bytesRead;

                    if (shouldInvokeHandler(call)) {
                        responseHandler.fireOnProgress(totalBytesRead, fileSize, bytesRead == -1);
                    }
                } while (bytesRead != -1 && !call.isCanceled());

                bytes = sinkBuffer.readByteArray();

                // Content-Length 100 with 90 bytes read throws; -1 means unknown and skips the
                // check. A call cancelled mid-read with a known length lands here too, and
                // processFailure then reports it as cancelled.
                if (fileSize != -1 && fileSize != bytes.length) {
                    throw new IOException("Content-Length and stream length disagree");
                }
            } finally {
                // Closes the response whether reading succeeds or throws; the SimpleResponse built
                // later still gets this closed response object.
                response.close();
            }
            return bytes;
        }

        @Override
        public void processResponse(Call call, Response response) {
            byte[] responseBody;

            try {
                responseBody = getBytes(response, call);
            } catch (IOException e) {
                e.printStackTrace();
                onFailure(call, e);
                return;
            }

            // After a cancel, shouldInvokeHandler returns false, so onCancelled is the only
            // outcome the handler sees.
            if (responseHandler != null && call.isCanceled()) {
                responseHandler.fireOnCancelled(callId);
            }

            SimpleResponse res = new SimpleResponse(callId, call, response, responseBody);

            // Non-2xx bodies are read in full as well and reach the handler through onFailure.
            if (response.isSuccessful()) {
                if (shouldInvokeHandler(call)) {
                    responseHandler.fireOnSuccess(res);
                }
            } else {
                if (shouldInvokeHandler(call)) {
                    responseHandler.fireOnFailure(res);
                }
            }
        }

        @Override
        public void processFailure(Call call, IOException e) {
            if (responseHandler == null) return;

            if (call.isCanceled()) {
                responseHandler.fireOnCancelled(callId);
            } else {
                responseHandler.fireOnFailure(new ErrorResponse(callId, call, e));
            }
        }
    }
}
