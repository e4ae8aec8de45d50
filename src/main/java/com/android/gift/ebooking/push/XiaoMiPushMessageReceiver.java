/*
 * Handles MiPush SDK callbacks. It logs pass-through and notification messages, opens the main
 * screen when a notification is tapped, and records the results of register, alias, topic and
 * accept-time commands in instance fields. On a successful register it compares the new regId with
 * the one saved in preferences. When a user is logged in and the id has changed, it saves the id
 * and posts it with the user id and flag to the server through HttpApi.
 */
package com.android.gift.ebooking.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.alsaria.networksdk.RequestParams;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 接收小米推送的消息和命令结果，注册成功后将regId上报服务器。
 */
public class XiaoMiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaoMiPush";

    /**
     * Values captured from messages and command results; each callback overwrites the fields it
     * carries.
     */
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtil.log(TAG, "xiao mi push message pass success  " + mMessage);
        // Only one of topic or alias is taken: the topic wins when both are set, and neither field
        // changes when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtil.log(TAG, "xiao mi push message arrived  " + mMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        LogUtil.log(TAG, "xiao mi push message clicked  " + mMessage);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because the start comes from a receiver context rather than an
        // activity. CLEAR_TOP brings an existing MainActivity forward and closes anything above
        // it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists yield null rather than an index error. For example, a
        // register result with one argument gives cmdArg1 as the regId and cmdArg2 as null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only result code 0 is treated as success; any other code leaves mRegId unchanged and
            // sends nothing.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtil.log(TAG, "xiao mi push register success:" + mRegId);
                String userId = PreferenceUtils.getStringOrNull(context, "userID");
                String userFlag = PreferenceUtils.getStringOrNull(context, "userFlag");
                String savedRegId = PreferenceUtils.getStringOrNull(context, "xiaomi_regid");
                // Uploads only when both user fields are present and the regId differs from the
                // saved one, so a repeated registration with the same id sends nothing. The id is
                // saved before the request goes out, and the request's outcome is only logged.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userFlag) && !TextUtils.equals(mRegId, savedRegId)) {
                    PreferenceUtils.putString(context, "xiaomi_regid", mRegId);
                    addRegId(context, mRegId, userId, userFlag);
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
            LogUtil.log(TAG, "xiao mi push setAlias success:" + mAlias);
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
            LogUtil.log(TAG, "xiao mi push subscribe success:" + mTopic);
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The first argument is stored as the start time and the second as the end; either may
            // be null if the list is short.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {

    }

    /**
     * Posts userId, userFlag and regId as request parameters. Both callbacks only log, so success
     * and failure have no further effect.
     */
    private void addRegId(Context context, String regId, String userId, String userFlag){
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",userId);
        requestParams.put("userFlag", userFlag);
        requestParams.put("regId",regId);

        HttpApi.post(context, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ebk.initUserDevice", requestParams, new HttpCallback() {
            @Override
            public void onContent(String content) {
                LogUtil.log(TAG, "content: " + content);
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                LogUtil.log(TAG, "content: " + error.getMessage());
            }
        });
    }
}
