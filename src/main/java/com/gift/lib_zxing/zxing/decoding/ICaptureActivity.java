/*
 * Lets decoding code reach the scan screen's handler, deliver decoded results and ask for the
 * viewfinder to be redrawn.
 */
package com.gift.lib_zxing.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * The scan screen as the decoding side sees it.
 */
public interface ICaptureActivity {

    Handler getHandler();

    /**
     * Called with each decoded code; barcode is the decoded image, or null.
     */
    void handleDecode(Result result, Bitmap barcode);

    void drawViewfinder();
}
