/*
 * Shows a splash layout with a transparent status bar, then after 1000 ms picks the next screen
 * from stored preferences. MainActivity opens only when a non-empty userID is stored and outMain
 * equals "N"; otherwise LoginActivity opens. The splash then finishes after a slide transition.
 */
package com.android.gift.ebooking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.testin.agent.TestinAgent;

public class Splash extends BaseActivity {

    Intent intent; //启动意图
    Context context;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
        super.onCreate(savedInstanceState);
        TestinAgent.init(context);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.makeStatusBarTransparent(this);
        // Assigned here so that it is set before the delayed Runnable reads it.
        context = this;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A missing outMain key defaults to "F", which sends the user to the login screen.
                String outMain = PreferenceUtils.getString(Splash.this, "outMain", "F");
                if (!TextUtils.isEmpty(PreferenceUtils.getStringOrNull(context, "userID")) && TextUtils.equals(outMain,"N")) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // Finishing removes the splash screen, so Back from the next screen does not
                // return here.
                finish();
            }
        }, 1000);
    }


}
