/*
 * Keeps one camera handle behind a static instance that init creates and get returns. Calls run in
 * order: openDriver attaches the camera to a surface, startPreview starts frames, and
 * requestPreviewFrame asks for exactly one frame, so it must be called again for each decode.
 * stopPreview and closeDriver undo those steps. The previewing flag makes repeated start or stop
 * calls do nothing and drops frame requests while the camera is not previewing.
 */
package com.gift.lib_zxing.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The one camera of the scan screen: opened on a preview surface, previewing, and handing single
 * preview frames to a callback.
 */
public final class CameraManager {

    /**
     * Null until init, so get returns null before it.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Must be called once before get().
     */
    public static void init(Context context) {
        // Later calls keep the first instance and its context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera and shows its preview on the holder's surface, upright on a portrait
     * screen and focusing continuously where the camera can.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // If the camera is already open the call does nothing, so a new holder is not attached.
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates the preview 90 degrees when the screen is portrait, and not at all
            // otherwise.
            camera.setDisplayOrientation(context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            Camera.Parameters parameters = camera.getParameters();
            // When continuous picture focus is not offered, the parameters are left unwritten and
            // the camera keeps its own focus mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Release ends the preview, so the flag is reset so that startPreview works after the
            // next openDriver.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is cleared before stopping, so a frame request still pending
            // is not delivered after the preview ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame (NV21, at the camera's preview size) goes to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // Ignored when not previewing; the caller gets no frame and no error.
            camera.setOneShotPreviewCallback(callback);
        }
    }
}
