/*
 * Shows the launch screen, holds startup until the user accepts the privacy agreement, then opens
 * the main or the login screen. On first launch, when the "received_privacy" flag is not stored, a
 * privacy panel with three tappable links is shown. Accepting stores the flag and asks for
 * permissions through PermissionHelper. Whether the request is granted or denied, the callback
 * runs initServices. When the flag is already stored, initServices runs at once with no request.
 * initServices starts the HTTP and push layers and posts message 102 after 2000 ms, and
 * WeakHandler passes it to onSplashTimeout, which picks the next screen and finishes this
 * activity.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.gift.ebooking.EBKApp;
import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.push2.PushStarter;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.y.PermissionHelper;
import com.android.gift.ebooking.view.dialog.MessageDialog;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {
    /**
     * The handler reaches the activity only through a weak reference, so a pending delayed message
     * does not keep a destroyed activity alive.
     */
    protected Handler handler = new WeakHandler(this);

    private PermissionHelper permissionHelper;
    /**
     * Grant and denial both lead to initServices, so the splash goes on whichever way the
     * permission request is answered.
     */
    private final PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback(){
        @Override public void onGranted() {
            initServices();
        }

        @Override public void onDenied() {
            initServices();
        }

        private void initServices() {
            HttpApi.init(EBKApp.getInstance());

            PushStarter.init(getApplicationContext());

            // This schedules the hand-off: after 2000 ms, message 102 reaches WeakHandler and
            // triggers onSplashTimeout. Within this class it is the only place the message is
            // posted.
            handler.sendEmptyMessageDelayed(102, 2000);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(2131296304);

        StatusBarUtils.makeStatusBarTransparent(this);

        // 检查隐私协议
        checkPrivacy();
    }

    /**
     * 检查隐私权限
     */
    private void checkPrivacy() {
        // The helper is created before the branch, so checkPermission and
        // onRequestPermissionsResult find it set on either path.
        permissionHelper = PermissionHelper.create(this, permissionCallback);
        // The accept button below stores this flag as true. Until then, the privacy panel appears
        // on every launch.
        boolean receivedPrivacy = SpUtils.getBoolean(this, "received_privacy");
        if(!receivedPrivacy){
            // 显示隐私协议框
            showPrivacyDialog();
        }else{
            // A returning user skips the permission prompt. Calling onDenied here just reuses the
            // shared initServices path.
            permissionCallback.onDenied();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Request code 1 goes to the helper. The answer arrives later through
        // onRequestPermissionsResult. The returned flag is only logged.
        boolean hasPermission = permissionHelper.checkAndRequest(1);
        LogUtil.log("hasPermission=" + hasPermission);
    }

    /**
     * 显示隐私协议对话框
     */
    private void showPrivacyDialog() {
        // The privacy panel is part of the splash layout and is made visible only here. Accepting
        // hides it again.
        View viewPrivacy = findViewById(R.id.view_privacy);
        viewPrivacy.setVisibility(View.VISIBLE);
        TextView tvMessage = (TextView)findViewById(R.id.tv_privacy_details);
        final String title = getString(2131427374);
        final String userLink = getString(2131427393);
        final String policyLink = getString(2131427414);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // A two-character placeholder painted transparent serves as a paragraph indent. Its length
        // is why every span below adds 2 to positions found inside privacyMessage.
        ssb.append("缩进");
        ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The formatted message contains the title and both link texts, and each is located with
        // indexOf, which finds the first occurrence. Example: if the title starts at position 5 of
        // privacyMessage and is 4 characters long, its span covers 7 to 11 in ssb.
        String privacyMessage = getString(2131427390, title, userLink, policyLink);
        ssb.append(privacyMessage);
        int index = privacyMessage.indexOf(title);
        ssb.setSpan(createClickableSpan(0), index + 2, index + title.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = privacyMessage.indexOf(userLink);
        ssb.setSpan(createClickableSpan(1), index + 2, index + userLink.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        index = privacyMessage.indexOf(policyLink);
        ssb.setSpan(createClickableSpan(2), index + 2, index + policyLink.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each later paragraph gets the same transparent indent. The span covers the two
        // characters just appended, and the paragraph text is added after it.
        ssb.append("\n").append("缩进");
        ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(getString(2131427391));
        ssb.append("\n").append("缩进");
        ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), ssb.length() - 2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(getString(2131427392));

        // LinkMovementMethod makes taps on a ClickableSpan reach its onClick. Without it the links
        // would show but not respond.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
        tvMessage.setText(ssb);

        // Refusing only shows an explanatory message dialog. The panel stays up and no flag is
        // stored, so the user can still accept.
        findViewById(R.id.btn_privacy_refuse).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MessageDialog.Builder builder = new MessageDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(2131427394));
                MessageDialog.DismissListener dismissListener = new MessageDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                };
                builder.setDismissListener(dismissListener);
                builder.setCancelable(true);
                builder.build().show();
            }
        });
        // Accepting hides the panel and stores the flag so later launches skip it. Only after that
        // does it request permissions.
        findViewById(R.id.btn_privacy_accept).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {
                findViewById(R.id.view_privacy).setVisibility(View.GONE);
                SpUtils.putBoolean(SplashActivity.this, "received_privacy", true);
                // 读取权限
                checkPermission();
            }
        });
    }

    /**
     * The index chooses which page the span opens: spans 0, 1 and 2 come from title, userLink and
     * policyLink in that order.
     */
    private ClickableSpan createClickableSpan(final int index){
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The URL template is formatted with index + 1. Example: the policyLink span has
                // index 2, so the template receives 3.
                String url = getString(2131427389, index + 1);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // The intent starts only if some activity can handle the URL; otherwise the tap
                // does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Verify it resolves
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the text color is set here, and the superclass's default link styling is
                // not applied.
                ds.setColor(Color.BLUE);
            }
        };

    }

    private void navigateNext() {
        // The main screen opens only when a non-empty userID is stored and outMain equals "N". Any
        // other case, including the "F" fallback, opens the login screen. Example: userID present
        // with outMain "F" opens LoginActivity.
        String outMain = PreferenceUtils.getString(this, "outMain", "F");
        final Intent intent = !TextUtils.isEmpty(PreferenceUtils.getStringOrNull(this, "userID"))
                        && TextUtils.equals(outMain, "N")
                ? new Intent(SplashActivity.this, MainActivity.class)
                : new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result goes to the helper created in checkPrivacy.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onSplashTimeout() {
        if(handler != null) {
            // Clears any other 102 messages still queued before navigating.
            handler.removeMessages(102);
        }
        navigateNext();
    }

    static private class WeakHandler extends Handler {

        private final WeakReference<SplashActivity> activityRef;

        private WeakHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            // Messages that arrive once the activity is gone or finishing are dropped. Codes other
            // than 102 are ignored.
            if(activity!=null && !activity.isFinishing()){
                switch (msg.what){
                    case 102:
                        activity.onSplashTimeout();
                        break;
                }
            }
        }
    }
}
