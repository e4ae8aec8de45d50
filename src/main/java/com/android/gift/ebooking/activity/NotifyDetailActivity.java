/*
 * Shows one pushed announcement. onCreate reads the announcementId extra, and loadData requests
 * that announcement when the network is up. The shared callback either hands the parsed message to
 * showMessage or switches the loading view to its error state. showLoadState owns the loading
 * overlay, and its retry button runs loadData again with the same id. The progress dialog opened
 * by loadData is closed on each of the callback's three paths, and a message that is shown is
 * recorded as read under its id.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.NotifyDetailResponse;
import com.android.gift.ebooking.model.NotifyMessage;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.alsaria.networksdk.RequestParams;

/**
 * 消息推送详情
 *
 */
public class NotifyDetailActivity extends BaseActivity {

	private TextView titleView;
	private TextView contentView;
	private TextView timeView;
	private LoadingView loadingView;

	private String announcementId;

	/**
	 * One callback object serves every request, retries included. A reply counts as success only
	 * when it parses, its code is 1 and data is present; anything else shows the error state.
	 */
	private HttpCallback callback = new HttpCallback() {

		@Override
		public void onContent(String content) {
			NotifyDetailResponse resp = JsonUtils.fromJson(content,
					NotifyDetailResponse.class);
			if (resp != null && resp.getCode() == 1 && resp.data != null) {
				showMessage(resp.data.ebkAnnouncementAPP);
			} else {
				showLoadState(1);
			}
			NotifyDetailActivity.this.dismissDialog();
		}

		@Override
		public void onSuccessIntercepted(String reason) {
			super.onSuccessIntercepted(reason);
			NotifyDetailActivity.this.dismissDialog();
		}

		// A transport failure only closes the dialog, and the loading view keeps whatever state it
		// had.
		@Override
		public void onError(int statusCode, Throwable error) {
			NotifyDetailActivity.this.dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_detail);
		StatusBarUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.title_bg_color));
		// Read before loadData, which sends this id in the request and later uses it as the
		// read-flag key.
		announcementId = getIntent().getStringExtra("announcementId");

		initActionBar();
		initViews();
		loadData();
	}

	private void initActionBar() {
		ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.getLeftView().setVisibility(View.VISIBLE);
		actionbar.getTitleView().setVisibility(View.VISIBLE);
		actionbar.getTitleView().setText("通知详情");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		timeView = (TextView) findViewById(R.id.end_time);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
	}

	private void loadData() {
		// Offline, no request is sent and the error state with its retry button appears at once.
		if (NetworkUtils.isNetworkAvailable(this)) {
			showCancelableDialog(true);
			RequestParams params = new RequestParams();
			params.put("announcementId", announcementId);
			params.put("userFlag",
					PreferenceUtils.getStringOrNull(getApplicationContext(),
							"userFlag"));
			HttpApi.get(this,
					"https://api.ebooking.example/cebk/router/rest.do?method=api.com.announcement.getEbkAnnouncementById",
					params, callback);
		} else {
			showLoadState(1);
		}
	}

	/**
	 * 更新UI
	 */
	private void showMessage(NotifyMessage message) {
		// A reply that carries no message body is treated as a load failure.
		if (null == message) {
			showLoadState(1);
			return;
		} else {
			showLoadState(0);
		}
		titleView.setText(Html.fromHtml(message.getTitle()));
		timeView.setText(message.getBeginTime());
		contentView.setText(Html.fromHtml(message.getContent()));
		// 标为已读
		SpUtils.putBoolean(NotifyDetailActivity.this, announcementId, true);
	}

	/**
	 * 设置loading加载的状态，0：加载成功，1：加载失败。
	 */
	private void showLoadState(int loadStatus) {
		// Any non-zero status shows the overlay with its progress, empty and error children all
		// hidden. Only status 1 then reveals the error child, so any other value leaves a blank
		// overlay.
		if (loadStatus != 0) {
			loadingView.setVisibility(View.VISIBLE);

			loadingView.getProgressView().setVisibility(View.GONE);
			loadingView.getEmptyView().setVisibility(View.GONE);
			loadingView.getErrorView().setVisibility(View.GONE);
			if (loadStatus == 1) {
				loadingView.getErrorView().setVisibility(View.VISIBLE);
				// Setting the listener on each failure replaces the previous one, so one retry
				// click calls loadData once.
				loadingView.getErrorView().findViewById(R.id.btn_retry)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadData();
							}
						});
			}
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
}
