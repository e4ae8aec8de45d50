/*
 * Runs a camera scan screen that opens the camera once its preview surface exists, lets a
 * CaptureHandler decode frames, and reacts to each decoded result. A result that matches the
 * order-code pattern starts a pass-list query. A good reply opens TicketPassListActivity, while an
 * empty, mismatched or failed case shows a message and schedules a preview restart. onResume and
 * surfaceCreated share the hasSurface flag, so the camera opens from whichever of the two finds
 * the surface ready. onPause tears down the handler and the camera, so the next resume builds both
 * again. Camera open failures go through a main-looper Handler into a blocking dialog that
 * finishes the screen.
 */
package com.android.gift.ebooking.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.capture.CaptureHandler;
import com.android.gift.ebooking.model.PassQueryListResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.gift.lib_zxing.zxing.camera.CameraManager;
import com.gift.lib_zxing.zxing.decoding.ICaptureActivity;
import com.gift.lib_zxing.zxing.decoding.InactivityTimer;
import com.gift.lib_zxing.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.alsaria.networksdk.RequestParams;

import java.io.IOException;
import java.util.Vector;

// This class uses the ZXing library (com.google.zxing) to scan QR codes
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, ICaptureActivity {

    /**
     * Created lazily in initCamera and set to null in onPause. getHandler returns it, so it is
     * null whenever the camera is closed, and restartPreviewDelayed then sends nothing.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It tells onResume whether it can open the
     * camera right away or must wait for the holder callback.
     */
    private boolean hasSurface;
    /**
     * decodeFormats and characterSet are reset to null on each resume and passed unchanged to the
     * CaptureHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed from the ringer mode on each resume, and vibrate is set true there.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Every message, whatever its what value, shows the same camera-unavailable text. initCamera
     * sends 0 for each exception type.
     */
    private final Handler errorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showErrorDialog("无法获取摄像头数据，请设置中重新打开");
        }

    };

    /**
     * The dialog ignores back and outside touches, so its button is the way out, and that button
     * also finishes the activity.
     */
    private void showErrorDialog(String msg) {
        final Dialog dialog = new Dialog(this, R.style.TransparentDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_capture_error, null);

        TextView msgTextView = (TextView) view.findViewById(R.id.dialog_msg);
        msgTextView.setText(msg);

        View okButton = view.findViewById(R.id.metting_dialog_oks);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_2DA5F0));

        // CameraManager must be initialised here before initCamera or onPause call
        // CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the beep player built by initBeepSound, if one was built.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is shut down and dropped before the camera driver closes. The null makes
        // initCamera create a fresh handler on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists, the camera opens now. Otherwise surfaceCreated opens it
        // once the holder reports the surface.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep stays on only in normal ringer mode. Silent or vibrate mode turns it off, and a
        // missing audio service leaves it on.
        if (audioService != null && audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Runs after playBeep is set, because initBeepSound builds nothing when beeping is off.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Resets the inactivity timer and beeps or vibrates before checking the text. The pattern
     * needs LVMM, exactly six digits, then TCOD. For example, LVMM123456TCOD passes, while
     * LVMM12345TCOD or a lowercase prefix fails and only restarts the preview.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = rawResult.getText();
        if ("".equals(resultString)) {
            Toast.makeText(CaptureActivity.this, "扫码失败!", Toast.LENGTH_SHORT).show();
            restartPreviewDelayed();
        } else {
            LogUtil.log("scan", resultString + ",matches " + resultString.matches("^LVMM\\d{6}TCOD$"));
            if (resultString.matches("^LVMM\\d{6}TCOD$")) {
                requestPassList(resultString);
            } else {
                Toast.makeText(CaptureActivity.this, "二维码不正确!", Toast.LENGTH_SHORT).show();
                restartPreviewDelayed();
            }
        }
    }

    /**
     * Shows a progress dialog before posting the query, and every callback closes it. The full
     * scanned code travels on as key_word for the next screen.
     */
    private void requestPassList(final String orderNo) {
        showCancelableDialog(true);
        RequestParams params = new RequestParams();
        // Indices 4 to 9 hold the six digits: LVMM123456TCOD gives 123456.
        String digits = orderNo.substring(4, 10);
        params.put("input", digits);
        params.put("userId", PreferenceUtils.getStringOrNull(this, "userID"));
        params.put("pageSize", String.valueOf(10));
        params.put("page", String.valueOf(1));
        params.put("userFlag", PreferenceUtils.getStringOrNull(this, "userFlag"));
        params.put("version", "3.0.0");
        HttpApi.post(this, "https://api.example/cebk/router/rest.do?method=api.com.ticket.order.findPassList", params, new HttpCallback() {
            @Override
            public void onError(int statusCode, Throwable e) {
                ToastUtils2.showToast(CaptureActivity.this, getString(R.string.common_message_net_error));
                dismissDialog();
                restartPreviewDelayed();

            }

            @Override
            public void onContent(String content) {
                dismissDialog();
                PassQueryListResponse response = JsonUtils.fromJson(content, PassQueryListResponse.class);
                // Only code 1 with non-null data counts as found. The data is re-serialised to
                // JSON for TicketPassListActivity, and no preview restart is scheduled on this
                // path.
                if (response != null && response.getCode() == 1 && response.data != null) {
                    Intent intent = new Intent(CaptureActivity.this, TicketPassListActivity.class);
                    intent.putExtra("pass_list_json", JsonUtils.toJson(response.data));
                    intent.putExtra("key_word", orderNo);
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showToastWithIcon(getApplicationContext(), "没有找到相应的订单信息\n请核对查询信息后重试", R.drawable.icon_toast_fail);
                    restartPreviewDelayed();
                }
            }


            @Override
            public void onSuccessIntercepted(String content) {
                super.onSuccessIntercepted(content);
                dismissDialog();
                restartPreviewDelayed();
            }
        });

    }


    /**
     * Opens the camera on the given surface and creates the CaptureHandler only if none exists.
     * IOException, RuntimeException and any other exception all report through errorHandler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
            }
        } catch (IOException ioe) {
            errorHandler.sendEmptyMessage(0);
        } catch (RuntimeException e) {
            errorHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            errorHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds the player once, and only while beeping is enabled. The raw beep resource is loaded
     * at volume 0.1 and prepared up front so that start() plays at once. If loading fails, the
     * player is released and left null, and playBeepAndVibrate then skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Routes the hardware volume keys to the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    /**
     * Asks the CaptureHandler to resume decoding 2000 ms later through the restart_preview
     * message.
     */
    private void restartPreviewDelayed() {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
        }
    }

    /**
     * Rewinds after each play so that the next start() plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

}
