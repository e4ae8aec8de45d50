/*
 * Shows a three-column grid of order menu entries, each with a pending count fetched from the
 * server. Which entries are enabled depends on a stored admin flag and a stored permission set. On
 * view creation, initPermissions builds the items, initViews binds the views, setupList wires
 * listeners and the adapter, and loadAllCounts sends one request per enabled item. Each callback
 * writes its count into a shared item object and bumps finishedCount; when that reaches
 * enabledCount, the round ends: the refresh indicator and dialog close and the tab badge is
 * updated. Pull-to-refresh and returning from search or the order list start a new round.
 */
package com.android.gift.ebooking.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.CaptureActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.OrderListActivity;
import com.android.gift.ebooking.activity.SearchActivity;
import com.android.gift.ebooking.activity.TicketPassActivity;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.model.OrderCountResponse;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.y.PermissionGrantListener;
import com.android.gift.ebooking.utils.y.PermissionHelper2;
import com.android.gift.ebooking.view.FullyGridLayoutManager;
import com.android.gift.ebooking.view.dialog.MessageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class OrderFragmentPlus extends BaseFragment implements View.OnClickListener{
	
	private PullToRefreshScrollView refreshLayout;
	private RecyclerView recyclerView;
	private RelativeLayout searchView;
	private FrameLayout ticketContainer;
	private View ticketPassButton;
	private View scanButton;
	private CommonAdapter<LayoutItem> adapter;
	private ArrayList<LayoutItem> layoutItems;
	/**
	 * The adapter holds this list; setupList fills it from layoutItems, so it contains the same
	 * LayoutItem objects that the callbacks change.
	 */
	ArrayList<LayoutItem> displayItems = new ArrayList<LayoutItem>();
	/**
	 * These three fields point at the same objects stored in layoutItems, which is how a
	 * callback's count shows up in the grid.
	 */
	LayoutItem hotelOrderItem;
	LayoutItem routeOrderItem;
	LayoutItem ticketResourceItem;
	private boolean isAdmin;
	private Set<String> permissions;
	/**
	 * Per-round counters: enabledCount is the number of requests sent, finishedCount the number of
	 * callbacks that have ended. With two enabled items, the round completes on the second
	 * callback.
	 */
	private int enabledCount = 0, finishedCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_plus, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters: initPermissions creates layoutItems, which setupList and loadAllCounts
		// read, and initViews must bind the views before setupList uses them.
		initPermissions();
		initViews(view);
		setupList();
		loadAllCounts(false);
	}

	private void loadAllCounts(boolean isInvisibleLoading){

		// Both counters are reset before any request goes out, so this round's completion test
		// starts from zero.
		finishedCount = 0;
		enabledCount = 0;
		for (int i = 0; i < layoutItems.size(); i++) {
			if (layoutItems.get(i).enable) {
				enabledCount++;
				loadCount(layoutItems.get(i).type, isInvisibleLoading);
			}
		}
		// With no enabled items no callback will ever arrive, so the pull indicator has to be
		// stopped here.
		if (enabledCount == 0) refreshLayout.onRefreshComplete();
	}
	public void loadCount(int type, boolean isInvisibleLoading) {

		// Each type has its own callback, so each response is written to the matching item.
		HttpCallback callback = null;
		String categoryId = null;
		switch (type) {
		case LayoutItem.HOTEL_ORDER:
			callback = hotelCountCallback;
			categoryId = "1";
			break;
		case LayoutItem.ROUTE_ORDER:
			callback = routeCountCallback;
			categoryId = "14";
			break;
		case LayoutItem.TICKET_ORDER:
			callback = ticketCountCallback;
			categoryId = "5";
			break;
		}

		RequestParams params = new RequestParams();
		params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
		params.put("categoryId", categoryId);
		params.put("version", "2.0.0");
		// Pull-to-refresh passes true and relies on the pull indicator alone; other callers show
		// the dialog, which the last finishing callback dismisses.
		if (!isInvisibleLoading) ((BaseActivity) getActivity()).showCancelableDialog(false);
		HttpApi.post(getActivity(), "https://api.travel.example/ebk/router/rest.do?method=api.com.certify.searchEbkCertifyCountByParams", params, callback);
	}

	/**
	 * Each count callback must end in exactly one call to onCountUpdated or onCountFailed, or
	 * finishedCount never reaches enabledCount and the refresh never completes.
	 */
	HttpCallback hotelCountCallback = new HttpCallback() {

		@Override
		public void onContent(String result) {

			// The count is only overwritten when parsing succeeds, the code is 1 and data is
			// present; otherwise the old value stays, but the request still counts as finished.
			OrderCountResponse response = JsonUtils.fromJson(result, OrderCountResponse.class);
			if (response != null && response.getCode() == 1) {
				if (response.data != null) {
					hotelOrderItem.count = response.data.count;
				}
			}
			onCountUpdated();
		}

		@Override
		public void onError(int statusCode, Throwable error) {
			LogUtil.d("tag", "onFailure: " + error.getMessage());
			// A network error shows a toast and finishes through onCountFailed, which neither
			// redraws the grid nor touches the badge.
			ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.toastnet_error), R.drawable.icon_prompt_error);
			onCountFailed();
		}

		@Override
		public void onSuccessIntercepted(String result) {
			super.onSuccessIntercepted(result);
			// After the base handling, an intercepted success is counted as a failed request for
			// this round.
			onCountFailed();
		}

	};

	HttpCallback routeCountCallback = new HttpCallback() {

		@Override
		public void onContent(String result) {

			// Same parsing rule as the hotel callback, writing into routeOrderItem.
			OrderCountResponse response = JsonUtils.fromJson(result, OrderCountResponse.class);
			if (response != null && response.getCode() == 1) {
				if (response.data != null) {
					routeOrderItem.count = response.data.count;
				}
			}
			onCountUpdated();
		}

		@Override
		public void onError(int statusCode, Throwable error) {
			LogUtil.d("tag", "onFailure2: " + error.getMessage());
			ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.toastnet_error), R.drawable.icon_prompt_error);
			onCountFailed();
		}

		@Override
		public void onSuccessIntercepted(String result) {
			super.onSuccessIntercepted(result);
			onCountFailed();
		}

	};

	HttpCallback ticketCountCallback = new HttpCallback() {

		@Override
		public void onContent(String result) {

			// Same parsing rule, writing into ticketResourceItem.
			OrderCountResponse response = JsonUtils.fromJson(result, OrderCountResponse.class);
			if (response != null && response.getCode() == 1) {
				if (response.data != null) {
					ticketResourceItem.count = response.data.count;
				}
			}
			onCountUpdated();
		}

		@Override
		public void onError(int statusCode, Throwable error) {
			// Unlike the other two error handlers, this one does not log; it finishes the same
			// way.
			ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.toastnet_error), R.drawable.icon_prompt_error);
			onCountFailed();

		}

		@Override
		public void onSuccessIntercepted(String result) {
			super.onSuccessIntercepted(result);
			onCountFailed();
		}
	};

	//更新订单数量，当所有网络都请求完毕后，停止加载动画，更新颜色提醒
	final void onCountUpdated(){
		// Only the callback that brings finishedCount up to enabledCount redraws the grid. The
		// badge uses the sum of all three counts, and disabled items keep their initial 0; for
		// example, counts 2, 0 and 0 turn the badge on.
		finishedCount++;
		if (finishedCount == enabledCount){
			adapter.notifyDataSetChanged();
			refreshLayout.onRefreshComplete();
			((BaseActivity) getActivity()).dismissDialog();
			if (hotelOrderItem.count + ticketResourceItem.count + routeOrderItem.count > 0)
				((MainActivity)getActivity()).setOrderTabBadge(true);
			else
				((MainActivity)getActivity()).setOrderTabBadge(false);
		}
	}

	//当发生异常导致本次刷新中断时
	final void onCountFailed(){
		// If the last callback of a round fails, the adapter is not notified, so counts stored
		// earlier in that round appear only at a later redraw.
		finishedCount++;
		if (finishedCount == enabledCount){
			refreshLayout.onRefreshComplete();
			((BaseActivity) getActivity()).dismissDialog();
		}
	}

	private void initPermissions() {

		// The admin flag defaults to false, and the permission set may be null; initItems checks
		// for null before using it.
		isAdmin =  PreferenceUtils.getBooleanOrFalse(getActivity(),"adminFlag");
		permissions = PreferenceUtils.getStringSetOrNull(getActivity(),"permissions");
		initItems();
	}

	private void initViews(View view) {

		refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.orderfragment_pull_refresh_list);
		recyclerView = (RecyclerView) view.findViewById(R.id.orderfragment_recycler_view);
		searchView = (RelativeLayout) view.findViewById(R.id.orderfragment_search_view);
		ticketContainer = (FrameLayout) view.findViewById(R.id.orderfragment_ticket_container);
		ticketPassButton = view.findViewById(R.id.orderfragment_ticket_pass);
		scanButton = view.findViewById(R.id.orderfragment_scan);
	}

	private void setupList() {

		// Same condition that enables the ticket item in initItems, so the ticket container is
		// hidden exactly when that item is enabled.
		if (isAdmin || (permissions != null && permissions.contains("30"))) {

			ticketContainer.setVisibility(View.GONE);
		}
		//栈顶也加刷新监听和搜索监听
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadAllCounts(true);
			}
		});
		searchView.setOnClickListener(this);
		ticketPassButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);

		// Three columns, vertical.
		recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
		recyclerView.setHasFixedSize(true);
		// The adapter is built only once per fragment instance and always wraps displayItems, so a
		// recreated view reuses it.
		if(adapter == null) {

			adapter = new CommonAdapter<LayoutItem>(getActivity(), R.layout.list_item_order_menu_plus, displayItems) {

				@Override
				public void convert(ViewHolder viewHolder, int position, final LayoutItem item) {

					TextView nameView = (TextView)viewHolder.findView(R.id.order_menu_name);
					TextView countView = (TextView)viewHolder.findView(R.id.order_menu_count);
					ImageView imageView = (ImageView)viewHolder.findView(R.id.order_menu_image);
					nameView.setText(item.name);
					// Shows 0 until a response sets the count.
					countView.setText(String.valueOf(item.count));
					imageView.setImageResource(item.iconId);
					View lockIcon = viewHolder.findView(R.id.order_menu_unavailable);
					// The lock icon marks items that the permissions leave disabled.
					if (item.enable)
						lockIcon.setVisibility(View.GONE);
					else
						lockIcon.setVisibility(View.VISIBLE);
				}
			};
		}
		recyclerView.setAdapter(adapter);
		adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {

			@Override
			public void onItemClick(CommonAdapter adapterView, ViewHolder viewHolder, int position) {
				// The position indexes displayItems, the same list the adapter draws.
				LayoutItem item = displayItems.get(position);
				if (item.enable) {
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					intent.putExtra("type", item.type);
					// Request code 300 makes onActivityResult reload the counts on return.
					startActivityForResult(intent, 300);
				} else {
					// A disabled item only shows its name in a toast.
					ToastUtils.showToast(getActivity().getApplicationContext(), item.name);
				}
			}
		});

		displayItems.clear();
		displayItems.addAll(layoutItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderfragment_search_view:
			// Request code 200 also triggers a reload on return.
			startActivityForResult(new Intent(getActivity(), SearchActivity.class), 200);
			break;
		case R.id.orderfragment_ticket_pass:
			startActivity(new Intent(getActivity(), TicketPassActivity.class));
			break;
		case R.id.orderfragment_scan:
			requestCameraAndScan();
			break;
		}
	}
	//点击扫码按钮时，请求照相权限，只有授予权限后才开启扫码界面
	private void requestCameraAndScan(){

		// The helper is created lazily and kept in a field, so onRequestPermissionsResult can hand
		// the system's answer to the same instance that asked.
		if (permissionRequest == null) permissionRequest = new PermissionHelper2();

		permissionRequest.with(this).permission(Manifest.permission.CAMERA)
				.onGranted(new PermissionGrantListener() {
					@Override
					protected void onAction() {
						startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 100);
					}
				}).onDenied(new PermissionGrantListener() {
					@Override
					protected void onAction() {
						new MessageDialog.Builder(getActivity()).setMessage("请在设置-权限管理中打开相机权限避免影响扫码相关功能").build().show();
					}
				})
				.request(1, "需要相机权限用于扫码功能；" );
	}

	private PermissionHelper2 permissionRequest;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result is forwarded to the helper before the superclass sees it.
		if (permissionRequest != null) permissionRequest.onRequestPermissionsResult(requestCode,permissions,grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//从搜索或订单列表返回后，重新加载计数。

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 300 and 200 lead to a reload, whatever the resultCode; a scanner
		// return with code 100 does not.
		if (100 == requestCode && Activity.RESULT_OK == resultCode) {
		} else if (300 == requestCode || 200 == requestCode){
			// Shows the dialog, since this reload is not started by a pull.
			loadAllCounts(false);
		}
	}

	private void initItems() {

		// All three items start disabled with count 0; only the checks below can enable them.
		hotelOrderItem =  new LayoutItem("待处理酒店订单", 0, LayoutItem.HOTEL_ORDER, R.drawable.order_menu_hotel, false);
		routeOrderItem = new LayoutItem("待处理线路订单", 0, LayoutItem.ROUTE_ORDER, R.drawable.order_menu_route,  false);
		ticketResourceItem =  new LayoutItem("门票资源确认单", 0, LayoutItem.TICKET_ORDER, R.drawable.order_menu_ticket, false);

		// An admin gets all three items; a non-admin with no stored permission set keeps all
		// disabled, and the null check keeps the contains calls from running on null.
		if (isAdmin || permissions != null) {
			if (isAdmin || permissions.contains("21")){
				hotelOrderItem.enable = true;
			}
			if (isAdmin || permissions.contains("41")){
				routeOrderItem.enable = true;
			}
			if (isAdmin || permissions.contains("30")){
				ticketResourceItem.enable = true;
			}
		}

		layoutItems =  new ArrayList<>();
		layoutItems.add(hotelOrderItem);
		layoutItems.add(routeOrderItem);
		layoutItems.add(ticketResourceItem);
		// Sorting uses LayoutItem's natural ordering, so the grid order comes from its compareTo,
		// not from the order the items are added.
		Collections.sort(layoutItems);
	}
}
