/*
 * Lists the operation log of the order items passed in the orderItemIds extra, ten entries per
 * page, in a pull-to-refresh list. pageNo is the state shared by the refresh listener,
 * loadJournals and showJournals. Pulling down resets it to 1, pulling up advances it, loadJournals
 * sends it as curPage, and showJournals reads it to choose between replacing and appending rows.
 * Every reply path, failures included, ends in showJournals, which closes the dialog and the
 * refresh header before it updates the list.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.Journal;
import com.android.gift.ebooking.model.JournalList;
import com.android.gift.ebooking.model.JournalListResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.adapter.BaseListAdapter;
import com.android.gift.ebooking.view.adapter.CommonViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作日志页面
 */
public class OperateJournalActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private RelativeLayout emptyView;
	private BaseListAdapter<Journal> adapter;
	/**
	 * Current page, starting at 1; only the refresh listener changes it.
	 */
	private int pageNo = 1;

	private String orderItemIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_journal);
		StatusBarUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.title_bg_color));

		initActionBar();
		readIntent();
		if (isFinishing())
			return;
		initListView();
		loadJournals();
	}

	private void initActionBar() {
		ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.getTitleView().setVisibility(View.VISIBLE);
		actionbar.getTitleView().setText("操作日志");
		actionbar.getLeftView().setVisibility(View.VISIBLE);
	}

	private void readIntent() {
		orderItemIds = getIntent().getStringExtra("orderItemIds");
		// Without ids the activity closes, and onCreate stops before building the list or sending
		// a request.
		if (TextUtils.isEmpty(orderItemIds)) {
			finish();
		}
	}

	private void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		emptyView = (RelativeLayout) findViewById(R.id.empty_view);

		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setDividerHeight(
				DensityUtils.dip2px(this, 10));

		adapter = new BaseListAdapter<Journal>(this, R.layout.journal_item) {

			@Override
			public void bind(CommonViewHolder holder, int position,
					Journal item) {

				holder.setText(R.id.operate_desc, item.getOperateContent());
				holder.setText(R.id.username, "操作人：" + item.getOperator());
				// An empty or null time shows only the label; otherwise the first 16 characters of
				// the time string follow it.
				if (!TextUtils.isEmpty(item.getOperateTime())) {
					holder.setText(R.id.time, "操作时间：" + item.getOperateTime().substring(0, 16));
				} else {
					holder.setText(R.id.time, "操作时间：");
				}
			}
		};
		listView.setAdapter(adapter);
		// Pull-down reloads from the first page, while pull-up requests the next page so that its
		// reply is appended.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				loadJournals();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				loadJournals();
			}
		});
	}

	/**
	 * 更新UI
	 */
	private void showJournals(ArrayList<Journal> journals) {
		// These run first on every outcome, so the dialog and the pull header do not stay open
		// after a reply.
		dismissDialog();
		listView.onRefreshComplete();
		// An empty or failed page turns off pull-up loading. The empty view appears only for page
		// 1, so a later empty page keeps the rows already shown.
		if (null == journals || journals.isEmpty()) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (pageNo == 1) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A full page of 10 may have more behind it, so both directions stay enabled. For
			// example, 7 rows means the last page was reached, and only pull-down remains.
			if (journals.size() < 10) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Page 1 replaces the adapter contents and later pages append, matching how the
			// refresh listener set pageNo.
			if (pageNo == 1) {
				adapter.setItems(journals);
			} else {
				adapter.addItems(journals);
			}
		}
	}

	private void loadJournals() {
		showCancelableDialog(false);
		HttpCallback callback = new HttpCallback() {

			@Override
			public void onContent(String content) {
				JournalListResponse response = JsonUtils.fromJson(content,
						JournalListResponse.class);
				// The reply nests log lists inside a list of groups. Each group's list is appended
				// in order into one flat list, and groups without a list are skipped.
				if (null != response && response.getCode() == 1 && response.data != null && response.data.getOrderOperationLogVOList() != null) {
					List<JournalList.OrderOperationLogVOListBean> orderOperationLogVOList = response.data.getOrderOperationLogVOList();
					ArrayList<Journal> journals = new ArrayList<Journal>();
					for (int i = 0; i < orderOperationLogVOList.size(); i++) {
						if (orderOperationLogVOList.get(i).getOrderOperationLogList() != null) {
							journals.addAll(orderOperationLogVOList.get(i).getOrderOperationLogList());
						}
					}

					showJournals(journals);
				} else {
					showJournals(null);
				}
			}

			@Override
			public void onSuccessIntercepted(String reason) {
				super.onSuccessIntercepted(reason);
				showJournals(null);
			}

			@Override
			public void onError(int statusCode, Throwable error) {
				// Network failures also show a toast, then clear the refresh state like any other
				// failure.
				ToastUtils.showToastWithIcon(
						OperateJournalActivity.this, getString(R.string.net_error),
						R.drawable.ic_launcher);
				showJournals(null);

			}
		};
		RequestParams params = new RequestParams();
		params.put("orderItemIds", orderItemIds);
		params.put("userFlag", PreferenceUtils.getStringOrNull(
				getApplicationContext(), "userFlag"));
		// pageSize must stay in step with the 10 that showJournals uses to detect the last page.
		params.put("curPage", pageNo);
		params.put("pageSize", 10);
		params.put("version", "2.0.0");
		HttpApi.post(this,
				"https://api.ebooking.example/cebk/router/rest.do?method=api.com.ticket.order.queryOperateLog",
				params, callback);
	}

}
