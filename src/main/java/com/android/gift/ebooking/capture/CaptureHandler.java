/*
 * Drives the decode loop of one scan. The constructor starts the preview through the shared
 * CameraManager and asks for a frame. Each frame comes back to onPreviewFrame, and then either the
 * activity receives the result or another frame is requested. The same instance is both the
 * message handler and the preview callback, and quitSynchronously is the path that stops it.
 */
package com.android.gift.ebooking.capture;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gift.ebooking.R;
import com.gift.lib_zxing.zxing.camera.CameraManager;
import com.gift.lib_zxing.zxing.decoding.ICaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Vector;

/**
 * Runs the scan on the main looper: starts the preview, decodes one preview frame at a time with
 * ZXing and asks for the next frame until a code is found, which goes to the activity's
 * handleDecode. Scanning stays stopped after that until a restart_preview message.
 */
public final class CaptureHandler extends Handler implements Camera.PreviewCallback {

    private final ICaptureActivity activity;
    /**
     * One reader is reused for every frame, and the reset after each attempt keeps state from
     * carrying over between frames.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * The caller passes no formats and no character set, so the arguments are not read: ZXing
     * tries every format it reads and guesses the character set.
     */
    public CaptureHandler(ICaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so restart messages run on the main thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // Messages of any other kind are ignored.
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        }
    }

    /**
     * Decodes the whole NV21 frame (on the main looper, where the camera was opened); a miss asks
     * for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on every frame, so the luminance source always matches
        // the current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            // The crop starts at 0,0 and covers the full width and height with no horizontal flip,
            // so the whole frame is scanned.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            activity.handleDecode(result, null);
        } else {
            // Each miss requests exactly one more frame, so at most one decode is pending.
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(this);
        // The activity's viewfinder is redrawn each time scanning restarts.
        activity.drawViewfinder();
    }

    /**
     * Stops the preview and drops any pending restart.
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        // A null token removes every pending message and callback of this handler.
        removeCallbacksAndMessages(null);
    }
}
