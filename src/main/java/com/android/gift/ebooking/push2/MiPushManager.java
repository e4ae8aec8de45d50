/*
 * Registers or unregisters the app with MiPushClient based on a stored switch, and routes the
 * SDK's log output into LogUtil. Registration runs only in the process whose name equals the
 * package name. The logger is installed in every process that calls init. One lazily created
 * instance is shared through getInstance.
 */
package com.android.gift.ebooking.push2;

import android.app.ActivityManager;
import android.content.Context;

import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 小米推送注册类
 */
public class MiPushManager implements PushInitializer {

    private static MiPushManager instance;

    private void setupPush(Context context) {

        if (isMainProcess(context)) {
            // toggleState defaults to true, so push is registered unless the stored value is
            // false.
            boolean pushEnabled = PreferenceUtils.getBooleanWithDefault(context, "toggleState", true);
            LogUtil.i("MI", "isPush is:" + pushEnabled);
            if (pushEnabled) {
                LogUtil.i("MI", "id:" + "YOUR_MI_APP_ID");
                MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            } else {
                MiPushClient.unregisterPush(context);
            }
        }

        // 打开Log
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                // SDK messages that carry a Throwable are logged at error level, and plain ones at
                // warning level.
                LogUtil.e("com.android.gift.ebooking", content, t);
            }

            @Override
            public void log(String content) {
                LogUtil.w("com.android.gift.ebooking", content);
            }
        });
    }

    private boolean isMainProcess(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        LogUtil.d("MI", "shouldInit mainProcessName:" + mainProcessName + ",,myPid=" + myPid);
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            LogUtil.d("MI", "shouldInit info:" + processInfo);
            // The current process counts as main only when its pid is listed with a process name
            // equal to the package name. If no listed process matches, the method returns false.
            if (processInfo.pid == myPid && mainProcessName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    public void init(Context context) {
        setupPush(context);
    }

    public static MiPushManager getInstance() {
        if (instance == null) {
            instance = new MiPushManager();
        }
        return instance;
    }
}
