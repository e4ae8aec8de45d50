/*
 * Shows the about screen with the channel id, a version row that starts an update check, and a
 * logo that reveals the channel after repeated taps. A tap on the version row first goes through
 * requestStoragePermission, and only its onComplete runs checkUpdate. checkUpdate opens a progress
 * dialog, which the checker's finish listener or onPause closes.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.ChannelUtil;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.UpdateChecker;
import com.android.gift.ebooking.view.ActionBarView;

/**
 * 检查新版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the dialog before the check starts; onFinished closes it once the checker reports it
     * is done.
     */
    private void checkUpdate() {
        showMessageDialog("正在检查...", true);
        UpdateChecker updateChecker = new UpdateChecker(this, 2);
        updateChecker.setUpdateFinishListener(new UpdateChecker.UpdateFinishListener() {
            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
        updateChecker.checkUpdate();
    }

    private void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ab_about);
        actionBarView.getLeftView().setVisibility(View.VISIBLE);
        actionBarView.getTitleView().setVisibility(View.VISIBLE);
        actionBarView.getTitleView().setText("关于我们");
    }

    private void initViews() {
        findViewById(R.id.rl_version).setOnClickListener(this);

        TextView channelView = (TextView) findViewById(R.id.tv_channel_id);
        channelView.setText(String.valueOf(ChannelUtil.getChannelId(this)));

        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            // The count lives in this listener for the life of the activity and resets only on the
            // fifth tap, so taps 5, 10 and 15 each show the toast.
            int clickCount = 0;

            @Override
            public void onClick(View v) {
                // 点击5次显示渠道号
                if (++clickCount == 5) {
                    clickCount = 0;
                    Toast.makeText(AboutActivity.this, "Channel:" + ChannelUtil.getChannel(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Registered only on rl_version, so only the version row reaches this handler; the update
     * check waits for the permission request to complete.
     */
    @Override
    public void onClick(View v) {
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onComplete() {
                checkUpdate();
            }
        }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_about);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_yellow));

        initActionBar();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any open checking dialog when the screen leaves the foreground.
        dismissDialog();
    }

}
