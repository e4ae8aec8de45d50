/*
 * Receives push broadcasts and turns a message payload into a system notification when the
 * toggleState preference allows it, which is true when unset. A message is parsed from JSON into a
 * PushMessageModel, a target activity is chosen from saved preferences, and a notification that
 * opens that activity is posted. A reconnect-success broadcast re-initialises the MiPushManager
 * instance instead. Exceptions from parsing or posting are caught and printed, so a bad payload
 * produces no notification and no crash.
 */
package com.android.gift.ebooking.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.model.PushMessageModel;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.push2.MiPushManager;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StringUtils;
import com.alsaria.push.Constant;

public class PushBroadcastReceiver extends BroadcastReceiver {

	private String logTag = "PushBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An empty action returns before any branch is tried.
		if (StringUtils.isEmpty(action))
			return;

		LogUtil.d(logTag, action + "------------");
		if (action.equals(Constant.PUSH_ACTION)) {

			String message = intent.getStringExtra("message");
			LogUtil.d(logTag, message + "--------");

			if (PreferenceUtils.getBooleanWithDefault(context,
					"toggleState", true)) {
				try {
					handleMessage(context, message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (action.equals(Constant.PUSH_ACTION_CONNECT_SUCCESS)) {
			// 重新连接成功后，注册设备信息
			MiPushManager.getInstance().init(context);

		} else if (action.equals(Constant.PUSH_ACTION_CONNECT_FAILURE)) {

		}
	}

	private void handleMessage(Context context, String message) {
		if (StringUtils.isEmpty(message)) {
			return;
		}

		try {
			PushMessageModel pushMessageModel = JsonUtils.fromJson(message,
					PushMessageModel.class);

			Intent intent = createTargetIntent(context,pushMessageModel);
			if (intent == null) {
				intent = new Intent(context, LoginActivity.class);
			}
			// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes
			// activities above an existing instance of the target.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			showNotification(context, intent, pushMessageModel.getTitle(), pushMessageModel.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showNotification(Context context, Intent intent, String title,
			String content) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, replacing its
		// extras with this intent's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
		.setContentTitle(TextUtils.isEmpty(title) ? "EBooking" : title)
		.setContentText(content)
		.setContentIntent(pendingIntent)
		.setTicker("EBooking通知")
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.icon_welcome)
		.setLargeIcon(BitmapFactory.decodeResource( context.getResources(), R.drawable.icon_welcome))
		.build();

		// A fixed id of 1 means each new push replaces the previous notification rather than
		// adding another.
		notificationManager.notify(1, notification);
	}

	/**
	 * 已保存userID且outMain为N时进入MainActivity，否则进入LoginActivity
	 */
	private Intent createTargetIntent(Context context,
			PushMessageModel pushMessageModel) {
		
		// When outMain was never saved it reads as F, which sends the user to the login screen.
		String outMain = PreferenceUtils.getString(context, "outMain","F");

		if(!TextUtils.isEmpty(PreferenceUtils.getStringOrNull(context, "userID")) && TextUtils.equals(outMain, "N")){
			
			return new Intent(context, MainActivity.class);
		}else {
			return new Intent(context, LoginActivity.class);
		}
	}

}
