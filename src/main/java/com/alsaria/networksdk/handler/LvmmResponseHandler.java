/*
 * Base for response callbacks that choose which thread they run on. Each fire method wraps the
 * matching callback in a Runnable and either runs it at once on the calling thread or posts it to
 * the main looper, where callbacks run later in posting order. Subclasses supply onSuccess,
 * onFailure and a dispatcher; start, cancel and progress callbacks are optional no-ops.
 */
package com.alsaria.networksdk.handler;

import android.os.Handler;
import android.os.Looper;

import com.alsaria.networksdk.response.LvmmResponse;

public abstract class LvmmResponseHandler {

    private static final boolean FIND_POTENTIAL_LEAKS = false;
    private static final String TAG = LvmmResponseHandler.class.getSimpleName();
    private final Handler handler;
    private final boolean callBackOnNetworkThread;
    private final boolean trackProgress;

    protected LvmmResponseHandler() {
        this(false, false);
    }

    protected LvmmResponseHandler(boolean callBackOnNetworkThread, boolean trackProgress) {
        this.callBackOnNetworkThread = callBackOnNetworkThread;
        // The main-looper Handler exists only when callbacks are posted; with
        // callBackOnNetworkThread true it stays null and the fire methods never touch it.
        this.handler = (this.callBackOnNetworkThread) ? null : new Handler(Looper.getMainLooper());
        this.trackProgress = trackProgress;
    }

    protected void fireOnStart(final long callId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onStart(callId);
            }
        };
        if (callBackOnNetworkThread) {
            runnable.run();
        } else {
            // Posting returns at once, so the dispatcher may finish and clean up before onStart
            // runs on the main thread.
            handler.post(runnable);
        }
    }

    protected void fireOnCancelled(final long callId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onCancelled(callId);
            }
        };
        if (callBackOnNetworkThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * carefull use this. especially if trackProgress is false.
     *
     * @param bytesWritten ignored if trackProgress is false
     * @param bytesTotal   ignored if trackProgress is false
     * @param done         ignored if trackProgress is false
     */
    protected void fireOnProgress(final long bytesWritten, final long bytesTotal, final boolean done) {
        // With tracking off, progress is dropped before any Runnable is made, so onProgress never
        // fires for this handler.
        if (!trackProgress) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onProgress(bytesWritten, bytesTotal, done);
            }
        };
        if (callBackOnNetworkThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    protected void fireOnSuccess(final LvmmResponse response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onSuccess(response);
            }
        };
        if (callBackOnNetworkThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    protected void fireOnFailure(final LvmmResponse response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onFailure(response);
            }
        };
        if (callBackOnNetworkThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void onStart(long callId) {

    }

    public void onCancelled(long callId) {
    }

    /**
     * bytesTotal is -1 when the body length is unknown, since the dispatchers pass contentLength
     * through.
     */
    public void onProgress(long bytesWritten, long bytesTotal, boolean done) {

    }

    public abstract void onSuccess(LvmmResponse response);

    public abstract void onFailure(LvmmResponse response);

    public abstract AbsCallbackDispatcher getCallbackDispatcher(long callId);
}
