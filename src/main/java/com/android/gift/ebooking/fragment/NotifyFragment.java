/*
 * Paged announcement list: a first load on view creation, pull-down to reload page 1 and pull-up
 * to fetch the next page, all through loadData and the shared responseCallback. The callback
 * merges each page into messages, the list given to the adapter, and follows every change with
 * notifyDataSetChanged. currentPage and refreshing carry state from a request to its reply. After
 * each content reply or return from the detail screen it counts read announcements and sets the
 * badge on tab 2 of the host activity, and showState switches between the list, an empty view and
 * a network-error view with retry.
 */
package com.android.gift.ebooking.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.NotifyDetailActivity;
import com.android.gift.ebooking.adapter.NotifyAdapter;
import com.android.gift.ebooking.model.NotifyMessage;
import com.android.gift.ebooking.model.NotifyModel;
import com.android.gift.ebooking.model.NotifyResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.ListFooterController;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知界面
 */
public class NotifyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/** 列表状态：正常、无网络、无数据 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_ERROR = 1;
	private static final int STATE_EMPTY = 2;

	private LoadingView loadingView;
	private PullToRefreshListView listView;
	private NotifyAdapter adapter;
	/**
	 * Created in onCreateView, before onViewCreated hands it to the adapter; the callbacks clear
	 * and append to it and then call notifyDataSetChanged.
	 */
	private List<NotifyMessage> messages;

	/**
	 * Page number for the next request: reset to 1 by a pull-down, raised by one before a pull-up,
	 * and lowered by one when a request fails.
	 */
	private int currentPage = 1;
	/**
	 * Set by a pull-down; the next successful reply clears the list before appending and then
	 * resets it, so a refresh replaces items while a pull-up adds to them.
	 */
	private boolean refreshing;
	private ListFooterController loadMoreHelper;

	/**
	 * Stays null when the host is not MainActivity, which turns off unread counting and the badge.
	 */
	private MainActivity mainActivity;

	/**
	 * 点击item项
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			Intent intent = new Intent(getActivity(), NotifyDetailActivity.class);
			// Positions in the pull-to-refresh list count a header row before the messages, so
			// position 1 maps to messages.get(0).
			intent.putExtra("announcementId",messages.get(position - 1).getAnnouncementId());
			NotifyFragment.this.startActivityForResult(intent, 16);
		}
	};

	HttpCallback responseCallback = new HttpCallback() {
		@Override
		public void onContent(String content) {
			LogUtil.log("NotifyFragment", content);
			// A screen left while the request was out has no activity any more.
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).dismissDialog();
			// Stops the pull indicator before the reply is parsed, so it ends even when the
			// response is rejected.
			listView.onRefreshComplete();
			NotifyResponse response = JsonUtils.fromJson(content, NotifyResponse.class);
			if (response != null && response.getCode() == 1 && response.data != null){
				// The list is cleared only inside the success branch, so a failed refresh keeps
				// the old items on screen.
				if(refreshing){
					messages.clear();
					refreshing = false;
				}
				NotifyModel model = response.data;
				messages.addAll(model.getList());
				// On the last page, with items loaded, the footer and a no-more-data toast appear;
				// an empty first page shows neither.
				if(!model.isHasNextPage() && loadMoreHelper != null && messages.size() >0 ){
					loadMoreHelper.showFooter();
					ToastUtils.showToast(getActivity().getApplicationContext(), getString(R.string.no_more_data));
				}
			}else{
				if(loadMoreHelper != null && messages.size() >0 ){
					loadMoreHelper.showFooter();
					ToastUtils.showToast(getActivity().getApplicationContext(), getString(R.string.no_more_data));
				}
				// Only a rejected reply switches to the empty view, and only when nothing was
				// loaded before; a successful empty page keeps the list state set by loadData.
				if(messages.size() == 0){
					showState(STATE_EMPTY);
				}else{
					showState(STATE_NORMAL);
				}
			}
			updateUnreadCount();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(int serverCode, Throwable e) {
			// Lowers the page so a failed pull-up asks for the same page next time.
			currentPage--;
			listView.onRefreshComplete();
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).dismissDialog();
			ToastUtils.showToastWithIcon(getActivity().getApplicationContext(),
					getString(R.string.error_net_failure), R.drawable.base_ic_toast_failure);
		}

        @Override
        public void onSuccessIntercepted(String response) {
			// Stops the refresh indicator and dialog like the other replies; the footer appears
			// only when items are already shown.
			super.onSuccessIntercepted(response);
			listView.onRefreshComplete();
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).dismissDialog();
			if(messages != null && messages.size() >0 && loadMoreHelper != null){
				loadMoreHelper.showFooter();
			}
        }
    };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateUnreadCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notify, container, false);
		ActionBarView actionBar = (ActionBarView) view.findViewById(R.id.action_bar_view);

		actionBar.getTitleView().setText("通知");

		messages = new ArrayList<NotifyMessage>();

		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true, 1);
	}



	/**
	 * 上滑加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(true, 2);
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingView = (LoadingView) view.findViewById(R.id.loadingView);
		listView = (PullToRefreshListView) view.findViewById(R.id.list);

		listView.getRefreshableView().setDividerHeight(1);
		listView.getRefreshableView().setDivider(ContextCompat.getDrawable(getContext(), R.drawable.divider_line));
		listView.getRefreshableView().setFooterDividersEnabled(false);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

			}
		});
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.setOnItemClickListener(onItemClickListener);
		adapter = new NotifyAdapter(getActivity(), messages);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		loadMoreHelper = new ListFooterController(listView, getActivity());
		// First load: isRefresh false keeps currentPage as it is and shows the dialog;
		// loadMoreHelper is created just above so loadData can hide its footer.
		loadData(false, 1);
	}

	/**
	 * 保存已读消息数，并在有未读消息时显示标记
	 */
	private void updateUnreadCount(){
		// Counts messages whose announcement id has a true flag in SpUtils, stores the count under
		// "notify_count", and shows the badge while any message is unread: 10 loaded with 7
		// flagged stores 7 and shows the badge; only loaded pages are counted.
		if(mainActivity != null){
			int readCount = 0;
			for (NotifyMessage messageInfo : messages) {
				if (SpUtils.getBoolean(mainActivity,messageInfo.getAnnouncementId())) {
					readCount++;
				}
			}
			SpUtils.putInt(mainActivity,"notify_count",readCount);
			mainActivity.setTabBadge(2, readCount < messages.size());
		}

	}

	/**
	 * direction 1 restarts at page 1 and marks the list for replacement, and direction 2 advances
	 * one page. With isRefresh false the page is left as is and a cancelable dialog is shown.
	 */
	private void loadData(boolean isRefresh, int direction) {
		// Without a network the error view with its retry button replaces the list and no request
		// is made.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {

			if (loadMoreHelper != null) {
				// Hides the previous page's footer before a new request; the reply decides whether
				// it comes back.
				loadMoreHelper.hideFooter();
			}

			showState(STATE_NORMAL);
			// Only the first load shows a dialog; pull gestures have the list's own indicator.
			if (!isRefresh) {
				((BaseActivity) getActivity()).showCancelableDialog(false);
			}

			if (isRefresh) {
				if (direction == 1) {
					refreshing = true;
					currentPage = 1;
				} else if (direction == 2) {
					currentPage++;
				}
			}

			RequestParams params = new RequestParams();
			params.put("currentPage", "" + currentPage);
			params.put("userFlag",  PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
			String url = "https://api.example/cebk/router/rest.do?method=api.com.announcement.getEbkAnnouncementListPrams";
			HttpApi.get(getActivity(), url, params, responseCallback);
		} else {
			showState(STATE_ERROR);
		}
	}
	private void showState(int state) {
		// All three child views are hidden first so at most one is visible after the call.
		loadingView.getEmptyView().setVisibility(View.GONE);
		loadingView.getProgressView().setVisibility(View.GONE);
		loadingView.getErrorView().setVisibility(View.GONE);
		if(state != STATE_NORMAL){
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			if (state == STATE_ERROR) {
				loadingView.getErrorView().setVisibility(View.VISIBLE);
				// The retry listener is set anew each time; retry reloads page 1 as a pull-down
				// would, replacing the list on success.
				loadingView.getErrorView().findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadData(true, 1);
					}
				});
			}
			if (state == STATE_EMPTY) {
				loadingView.getEmptyView().setVisibility(View.VISIBLE);
			}

		}else {
			listView.setVisibility(View.VISIBLE);
		}
	}
}
