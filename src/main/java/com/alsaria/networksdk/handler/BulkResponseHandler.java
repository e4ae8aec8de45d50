/*
 * Downloads a response body to disk. The Dispatcher resolves the destination once per call, either
 * the given file or, when given a directory, a file named after the last URL segment, then streams
 * the body to it in BUFFER_SIZE reads while reporting progress. Outcomes reach the handler as
 * success, failure or cancellation. Because onSuccess casts the generic response to a
 * BulkResponse, only BulkResponse objects may be passed to it.
 */
package com.alsaria.networksdk.handler;

import com.alsaria.networksdk.NetworkSdkLogger;
import com.alsaria.networksdk.NetworkSdkUtils;
import com.alsaria.networksdk.response.BulkResponse;
import com.alsaria.networksdk.response.ErrorResponse;
import com.alsaria.networksdk.response.LvmmResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.Okio;
import okio.Sink;

public abstract class BulkResponseHandler extends LvmmResponseHandler {
    private static final String TAG = BulkResponseHandler.class.getSimpleName();

    public BulkResponseHandler(boolean callBackOnNetworkThread, boolean trackProgress) {
        super(callBackOnNetworkThread, trackProgress);
    }

    public BulkResponseHandler() {
        super();
    }

    @Override
    public AbsCallbackDispatcher getCallbackDispatcher(long callId) {
        return null;
    }

    @Override
    public final void onSuccess(LvmmResponse response) {
        onSuccess((BulkResponse) response);
    }

    public abstract void onSuccess(BulkResponse response);

    public static class Dispatcher extends AbsCallbackDispatcher {
        protected final boolean append;
        protected final boolean renameIfExists;
        protected final File targetFile;
        /**
         * Resolved lazily and cached, so processResponse and copyStreamToFile use the same file;
         * resolving twice with renameIfExists could pick a different free name once the first file
         * exists.
         */
        protected File finalTarget;

        public Dispatcher(BulkResponseHandler responseHandler, long callId, final File targetFile, boolean append, boolean renameIfExists) {
            super(responseHandler, callId);
            NetworkSdkUtils.checkNull(targetFile, "targetFile");
            NetworkSdkLogger.info(TAG, String.format("targetFile isDirectory:%s", targetFile.isDirectory()));
            if (targetFile.isDirectory()) {
                // an existing directory needs no creation; mkdirs() would report false for it
                if (!targetFile.isDirectory() && !targetFile.mkdirs()) {
                    throw new IllegalArgumentException(String.format("Create download directory:%s fail", targetFile));
                }
            } else {
                // getAbsoluteFile is used because a bare relative name such as "a.zip" has no
                // parent of its own; the parent directory is created when missing, and a failed
                // creation throws.
                if (!targetFile.getAbsoluteFile().getParentFile().isDirectory() && !targetFile.getAbsoluteFile().getParentFile().mkdirs()) {
                    throw new IllegalArgumentException(String.format("Create download directory:%s fail", targetFile));
                }
            }
            this.targetFile = targetFile;
            this.append = append;
            this.renameIfExists = renameIfExists;
        }

        private void copyStreamToFile(final Response response, Call call) throws IOException {
            Sink sink = null;
            Buffer sinkBuffer = new Buffer();
            // This is -1 when the length is unknown; it is passed through unchanged as the
            // progress total.
            long fileSize = response.body().contentLength();
            try {
                final File finalTarget = getFinalTarget(call);
                sink = (append) ? Okio.buffer(Okio.appendingSink(finalTarget)) : Okio.buffer(Okio.sink(finalTarget));
                long bytesRead = 0L, totalBytesRead = 0L;
                do {
                    // Each read moves up to 8192 bytes into sinkBuffer and the write empties it
                    // again. For a 20000-byte body progress reports 8192, 16384, 20000, then 20000
                    // with done true when read returns -1; cancellation ends the loop early.
                    bytesRead = response.body().source().read(sinkBuffer, BUFFER_SIZE);
                    if (bytesRead != -1) {
                        sink.write(sinkBuffer, bytesRead);
                    }
                    totalBytesRead += (bytesRead == -1) ? 0 : bytesRead;

                    if (shouldInvokeHandler(call)) {
                        responseHandler.fireOnProgress(totalBytesRead, fileSize, bytesRead == -1);
                    }
                } while (bytesRead != -1 && !call.isCanceled());
            } finally {
                // Runs on success, read failure and cancellation alike, closing the response and
                // the file.
                response.close();
                Util.closeQuietly(sink);
            }
        }

        public File getFinalTarget(Call call) {
            if (finalTarget == null) {
                finalTarget = (targetFile.isDirectory()) ? getTargetFileByParsingURL(call) : targetFile;
            }
            return finalTarget;
        }

        protected File getTargetFileByParsingURL(Call call) {
            String fullURL = call.request().url().toString();
            // Takes everything after the last '/', so a query string stays in the name:
            // ".../a.zip?x=1" gives "a.zip?x=1".
            String fileName = fullURL.substring(fullURL.lastIndexOf('/') + 1, fullURL.length());

            File targetFile = new File(this.targetFile, fileName);

            if (targetFile.exists() && renameIfExists) { // file with that name already exist, rename it
                int count = 0;
                // The number goes before the last dot: "a.tar.gz" becomes "a.tar (0).gz", then
                // "a.tar (1).gz". Without a dot, "data" becomes "data (0)". A '%' of the name is
                // doubled so the format keeps it as it is.
                String name = fileName.replace("%", "%%");
                String format = name.contains(".") ? // file extension exists?
                        name.substring(0, name.lastIndexOf('.')) + " (%d)" + name.substring(name.lastIndexOf('.'), name.length())
                        : name + " (%d)";
                // Counting starts at 0 and stops at the first name that does not exist yet.
                while (true) {
                    targetFile = new File(this.targetFile, String.format(format, count));
                    count++;
                    if (!targetFile.exists())
                        break;
                }
            }
            return targetFile;
        }

        @Override
        public void processFailure(Call call, IOException e) {
            // With no handler the failure is dropped; a cancelled call is reported as cancelled
            // rather than as an error.
            if (responseHandler == null) return;

            if (call.isCanceled()) {
                responseHandler.fireOnCancelled(callId);
            } else {
                responseHandler.fireOnFailure(new ErrorResponse(callId, call, e));
            }
        }

        @Override
        public void processResponse(Call call, Response response) {
            // Built before copying so it carries the resolved file, including a renamed one.
            BulkResponse res = new BulkResponse(callId, call, response, getFinalTarget(call));

            if (response.isSuccessful()) {
                try {
                    copyStreamToFile(response, call);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Goes through the final onFailure, which cleans up and calls processFailure;
                    // the return skips the success path.
                    onFailure(call, e);
                    return;
                }
                // A call cancelled during the copy gets onCancelled here, and shouldInvokeHandler
                // then returns false, so success is not also reported.
                if (responseHandler != null && call.isCanceled()) {
                    responseHandler.fireOnCancelled(callId);
                }
                if (shouldInvokeHandler(call)) {
                    responseHandler.fireOnSuccess(res);
                }
            } else {
                // Non-2xx bodies are not written to disk, only closed. The handler receives the
                // response as a failure.
                response.close();
                if (shouldInvokeHandler(call)) {
                    responseHandler.fireOnFailure(res);
                }
            }
        }
    }
}
