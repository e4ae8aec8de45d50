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
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main looper: starts the preview, decodes one preview frame at a time with
 * ZXing and asks for the next frame until a code is found, which goes to the activity's
 * handleDecode. Scanning stays stopped after that until a restart_preview message.
 */
public final class CaptureHandler extends Handler implements Camera.PreviewCallback {

    private final ICaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Null formats mean every format ZXing reads; a null character set leaves ZXing's guess.
     */
    public CaptureHandler(ICaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj, null);
        }
    }

    /**
     * Decodes the whole NV21 frame; a miss asks for the next frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            CameraManager.get().requestPreviewFrame(this);
        }
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(this);
        activity.drawViewfinder();
    }

    /**
     * Stops the preview and drops any pending result or restart.
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        removeCallbacksAndMessages(null);
    }
}
