/*
 * Receives download progress: 0–100 as a percent, and 200 on failure.
 */
package com.android.gift.ebooking.utils;

public interface ProgressListener {
    void onProgress(int progress);
}
