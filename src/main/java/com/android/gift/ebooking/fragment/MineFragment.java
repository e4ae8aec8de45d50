/*
 * Account screen: shows the stored user name, a push-notification toggle with its alert time, and
 * rows for logout, about, feedback and two protocol links. The toggle state lives in the
 * "toggleState" preference and the alert settings in "isRealTimeNotify", "startNotifyTime" and
 * "endNotifyTime"; uploadAlertTime posts these to the server and alertCallback repaints the notify
 * row on success. Sub-screens are opened with request codes that onActivityResult routes: 100
 * uploads the alert time, 101 checks a feedback flag. initViews must have run before anything
 * touches the notify views.
 */
package com.android.gift.ebooking.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.AboutActivity;
import com.android.gift.ebooking.activity.FeedbackActivity;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.SettingNotifyTimeActivity;
import com.android.gift.ebooking.model.AlertTimeResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.alsaria.networksdk.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	/** 提示栏文字 */
	private TextView notifyLabel, notifyTimeText;
	/** 提示栏图标 */
	private ImageView arrowIcon, stateIcon;
	/** 推送开关 */
	private ToggleButton notifyToggle;



	/**
	 * Shared by both upload paths, the toggle change and the return from the time screen, so its
	 * success branch repaints the row from whatever preferences are stored at that moment.
	 */
	private HttpCallback alertCallback = new HttpCallback() {

		@Override
		public void onError(final int serverCode, final Throwable e) {
			// A screen left while the request was out has no activity any more.
			if (getActivity() == null) {
				return;
			}
			ToastUtils.showToast(getActivity().getApplicationContext(), "设置失败");
		}

		@Override
		public void onContent(String content) {
			if (getActivity() == null) {
				return;
			}
			AlertTimeResponse response = JsonUtils.fromJson(content, AlertTimeResponse.class);
			// Success needs a parsed response with code 1 and data.success true; a null response,
			// another code or missing data all show the failure toast and leave the row as it was.
			if (response != null && response.getCode() == 1 && response.data != null && response.data.success) {
				ToastUtils.showToast(getActivity().getApplicationContext(), "设置成功");
				refreshNotifyViews();
			} else {
				ToastUtils.showToast(getActivity().getApplicationContext(), "设置失败");
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("onActivityResult requestCode="+requestCode+",,,resultCode:"+resultCode);

		// Request 100 comes from the alert-time screen; the upload runs whatever the result code,
		// sending the values that screen left in preferences.
		if (100 == requestCode) {
			uploadAlertTime();
		} else if (101 == requestCode) {
			// The feedback outcome travels through the "onSuccess" preference, not the result
			// Intent; resetting it to "0" makes the thanks toast appear once for each time it is
			// set to "1".
			String feedbackResult = PreferenceUtils.getStringOrNull(getActivity(), "onSuccess");
			if ("1".equals(feedbackResult)) {
				ToastUtils.showToast(getActivity(), "感谢您的反馈！");
				PreferenceUtils.putString(getActivity(), "onSuccess", "0");
			}
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:
			// logout() reads userFlag and userID synchronously to build its request, so it must
			// run before the lines below blank them; the local session is cleared whatever the
			// server answers.
			logout();
			//清空session
			PreferenceUtils.putBoolean(getActivity(), "adminFlag", false);
			PreferenceUtils.putStringSet(getActivity(), "permissions", null);
			PreferenceUtils.putString(getActivity(), "userFlag", "");
			PreferenceUtils.putString(getActivity(), "userID", "");
			PreferenceUtils.putBoolean(getActivity(), "containName", false);
			PreferenceUtils.putString(getActivity(), "lvsessionid", "");
			PreferenceUtils.putStringSet(getActivity(), "supplierGroupIds", null);
			PreferenceUtils.putBoolean(getActivity(), "isShowJsj", false);
			PreferenceUtils.putBoolean(getActivity(), "isShowJsz", false);
			PreferenceUtils.putBoolean(getActivity(), "isShowXds", false);
			// Opens the login screen and finishes the host activity; request code 0 has no branch
			// in onActivityResult.
			getActivity().startActivityFromFragment(this, new Intent(getActivity(), LoginActivity.class), 0);
			getActivity().finish();
			break;
		case R.id.about:
			getActivity().startActivityFromFragment(this, new Intent(getActivity(), AboutActivity.class), 0);
			break;
		case R.id.feedback:
			getActivity().startActivityFromFragment(this, new Intent(getActivity(), FeedbackActivity.class),
					101);
			break;
		case R.id.notify_time:
			// The time row only opens its screen while notifications are on.
			if (notifyToggle.isChecked()) {
				getActivity().startActivityFromFragment(this, new Intent(getActivity(), SettingNotifyTimeActivity.class),
						100);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		TextView userName = (TextView) view.findViewById(R.id.user_name);
		userName.setText(PreferenceUtils.getStringOrNull(getActivity(), "userName"));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews needs the inflated view, so view lookup and listener wiring happen here rather
		// than in onCreateView.
		initViews(view);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// The server reply is only logged; the caller clears the session and leaves the screen
		// without waiting for it.
		RequestParams params = new RequestParams();
		params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
		params.put("userId", PreferenceUtils.getStringOrNull(getActivity(), "userID"));
		String url = "https://api.example/cebk/router/rest.do?method=api.com.ebk.user.logOut";
		HttpApi.post(getActivity(), url, params, new HttpCallback() {
			@Override
			public void onError(final int serverCode, final Throwable e) {
				LogUtil.log("logout", "onSuccess: " + e.getMessage());
			}

			@Override
			public void onContent(String content) {
				LogUtil.log("logout", "onSuccess: " + content);
			}
		});
	}

	/**
	 * 上传设置的通知时间
	 */
	private void uploadAlertTime() {
		// Returns before building a request while the toggle is off, so switching notifications
		// off sends nothing; only the on state and time changes reach the server.
		if (!notifyToggle.isChecked()) {
			return;
		}
		RequestParams params = new RequestParams();


		params.put("userId", PreferenceUtils.getStringOrNull(getActivity(), "userID"));
		params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
		// When the preferences are unset, this sends what refreshNotifyViews shows: real-time, 6 to 18.
		params.put("alertType", PreferenceUtils.getBooleanWithDefault(getActivity(), "isRealTimeNotify", true) ? "ALL" : "RANGE");
		// Hours go as decimal strings, for example "6" and "18", and are sent even when alertType
		// is ALL.
		params.put("startTime", "" + PreferenceUtils.getIntWithDefault(getActivity(), "startNotifyTime", 6));
		params.put("endTime", "" + PreferenceUtils.getIntWithDefault(getActivity(), "endNotifyTime", 18));

		String url = "https://api.example/cebk/router/rest.do?method=api.com.user.setUserAlertTime";
		HttpApi.post(getActivity(), url, params, alertCallback);
	}

	/**
	 * 刷新通知栏视图
	 */
	private void refreshNotifyViews() {
		// Missing preferences count as real-time, and range hours default to 6 and 18, so a fresh
		// install shows the real-time label; a stored range of 8 and 20 reads "8点-20点".
		boolean realTime = PreferenceUtils.getBooleanWithDefault(getActivity(), "isRealTimeNotify", true);
		if (realTime) {
			// 实时提醒
			notifyTimeText.setText("实时提醒");
		} else {
			int startTime = PreferenceUtils.getIntWithDefault(getActivity(), "startNotifyTime", 6);
			int endTime = PreferenceUtils.getIntWithDefault(getActivity(), "endNotifyTime", 18);
			notifyTimeText.setText(startTime + "点-" + endTime + "点");
		}

		// Colours and icons follow the toggle's current state, drawn in black and gray here while
		// the toggle listener uses #333333 and #999999.
		notifyLabel.setTextColor(notifyToggle.isChecked() ? Color.BLACK : Color.GRAY);
		notifyTimeText.setTextColor(notifyToggle.isChecked() ? Color.BLACK : Color.GRAY);
		arrowIcon.setImageResource(notifyToggle.isChecked() ? R.drawable.arrow_right_black : R.drawable.arrow_right_gray);
		stateIcon
				.setImageResource(notifyToggle.isChecked() ? R.drawable.notification_on : R.drawable.notification_off);
	}

	/**
	 * 初始化控件
	 */
	private void initViews(View view) {

		Button logout = (Button) view.findViewById(R.id.logout);
		RelativeLayout about = (RelativeLayout) view.findViewById(R.id.about);
		RelativeLayout feedback = (RelativeLayout) view.findViewById(R.id.feedback);
		notifyToggle = (ToggleButton) view.findViewById(R.id.notify_toggle);
		// The saved state, default on, is restored before the change listener is attached below,
		// so restoring it does not resume or pause push or upload anything.
		notifyToggle.setChecked(PreferenceUtils.getBooleanWithDefault(getActivity(), "toggleState", true));
		RelativeLayout notifyTime = (RelativeLayout) view.findViewById(R.id.notify_time);

		notifyLabel = (TextView) view.findViewById(R.id.notify_text);
		notifyTimeText = (TextView) view.findViewById(R.id.notify_time_text);

		stateIcon = (ImageView) view.findViewById(R.id.notify_state_icon);
		arrowIcon = (ImageView) view.findViewById(R.id.notify_time_arrow_icon);
		notifyTime.setOnClickListener(this);

		// Runs only after all four notify views have been found, since it writes to each of them.
		refreshNotifyViews();

		logout.setOnClickListener(this);
		about.setOnClickListener(this);
		feedback.setOnClickListener(this);
		notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Persists the new state first so initViews restores it next time, then resumes or
				// pauses push delivery through the push client.
				PreferenceUtils.putBoolean(getActivity(), "toggleState", isChecked);
				if (isChecked) {
					MiPushClient.resumePush(getActivity(), null);
				} else {
					MiPushClient.pausePush(getActivity(), null);
				}

				notifyLabel.setTextColor(isChecked ? Color.parseColor("#333333") : Color.parseColor("#999999"));
				notifyTimeText.setTextColor(isChecked ? Color.parseColor("#333333") : Color.parseColor("#999999"));
				arrowIcon.setImageResource(isChecked ? R.drawable.arrow_right_black : R.drawable.arrow_right_gray);
				stateIcon.setImageResource(isChecked ? R.drawable.notification_on : R.drawable.notification_off);

				// Only sends when the toggle was just switched on; see the early return in
				// uploadAlertTime.
				uploadAlertTime();

			}
		});

		RelativeLayout layout_protocol_1 = (RelativeLayout) view.findViewById(R.id.layout_protocol_1);
		RelativeLayout layout_protocol_2 = (RelativeLayout) view.findViewById(R.id.layout_protocol_2);

		layout_protocol_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(1);

			}
		});

		layout_protocol_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(2);
			}
		});

	}

	/**
	 * 打开协议链接
	 *
	 * @param type 协议编号
	 */
	private void openLink(int type) {
		// protocol_url is a format string that takes the protocol number, so rows 1 and 2 open
		// different pages.
		String url = getString(R.string.protocol_url, type);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Checking for a handler first avoids ActivityNotFoundException when no installed app can
		// view the link; in that case the tap does nothing.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			this.startActivity(intent);
		}
	}
}
