/*
 * Shows three order-type tiles (hotel, route and ticket-voucher orders) in a three-column grid,
 * each with a pending count fetched from the server, plus entry points to search, ticket
 * validation and QR scanning. The user's admin flag and permission ids, read from preferences,
 * decide which tiles are enabled. Each counting round sends one request per enabled tile. Each
 * request has its own callback, which writes the count into the tile it owns. Shared counters
 * detect when the round's last callback has arrived, and only then are the grid redrawn, the
 * refresh spinner and loading dialog closed, and the main screen's order-tab badge set.
 */
package com.android.gift.ebooking.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.CaptureActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.OrderListActivity;
import com.android.gift.ebooking.activity.SearchActivity;
import com.android.gift.ebooking.activity.TicketPassActivity;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.model.OrderCountResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.FullyGridLayoutManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 订单页面
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The same three objects sit in both items and itemList, so a callback that writes a count
     * into one of them changes what the grid shows after the next notifyDataSetChanged.
     */
    private LayoutItem pendingOrderItem;
    private LayoutItem routeOrderItem;
    private LayoutItem voucherOrderItem;
    private boolean adminFlag;//是否是管理员

    /**
     * 用户拥有的权限id集合
     */
    private Set<String> permissions;
    /**
     * items is the sorted source list built from permissions; itemList is the adapter's backing
     * list and is refilled from items in setupViews.
     */
    private ArrayList<LayoutItem> items;
    private ArrayList<LayoutItem> itemList = new ArrayList<>();
    /**
     * Round bookkeeping: loadOrderCounts zeroes both, and the round ends when completedCount
     * reaches expectedCount, whichever of the done or failed paths each request took.
     */
    private int expectedCount = 0;//当前需要请求数量总数
    private int completedCount = 0;//当前已完成数量(成功或失败)

    private CommonAdapter<LayoutItem> adapter;

    private PullToRefreshScrollView refreshScrollView;

    private RecyclerView recyclerView;//网格展示订单类型

    private RelativeLayout searchLayout;

    private FrameLayout lockedLayout;
    private View ticketPassButton;
    private View scanButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initOrderItems, called from here, builds items, which setupViews copies
        // into the grid and loadOrderCounts iterates, and loadOrderCounts also needs
        // refreshScrollView bound.
        loadUserPermissions();
        bindViews(view);
        setupViews();
        loadOrderCounts(false);
    }

    private void loadUserPermissions() {
        // A missing adminFlag reads as false; a missing permission set stays null, and every check
        // below tests for that null before calling contains.
        adminFlag = PreferenceUtils.getBooleanOrFalse(getActivity(), "adminFlag");
        permissions = PreferenceUtils.getStringSetOrNull(getActivity(), "permissions");
        initOrderItems();
    }

    private void setupViews() {

        // The lock overlay stays visible unless the user is an admin or holds permission "30", the
        // same id that enables the voucher tile.
        if (!adminFlag) {
            if (permissions != null && permissions.contains("30")) {
                lockedLayout.setVisibility(View.GONE);
            }
        } else {
            lockedLayout.setVisibility(View.GONE);
        }
        //设置监听器
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // true means no blocking dialog; the pull-to-refresh spinner shows progress
                // instead and is closed when the round ends.
                loadOrderCounts(true);
            }
        });
        searchLayout.setOnClickListener(this);
        ticketPassButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        //设置recyclerView
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter survives view re-creation as long as the fragment object lives, so it is
        // built once and reattached to the new RecyclerView.
        if (adapter == null) {
            // The adapter is bound to itemList itself, so refilling that list plus
            // notifyDataSetChanged is how the grid is updated.
            adapter = new CommonAdapter<LayoutItem>(getActivity(), R.layout.layout_item, itemList) {
                @Override
                public void convert(ViewHolder holder, int position, LayoutItem item) {
                    TextView nameView = (TextView) holder.findView(R.id.order_instruction_text);
                    TextView countView = (TextView) holder.findView(R.id.order_instruction_count);
                    ImageView iconView = (ImageView) holder.findView(R.id.order_instruction_icon);
                    nameView.setText(item.name);
                    // count is an int, so it is converted to text here; a tile that was never
                    // fetched shows 0.
                    countView.setText(String.valueOf(item.count));
                    iconView.setImageResource(item.iconId);
                    View lockIcon = holder.findView(R.id.iv_lock_badge);
                    if (!item.enable) {//不可用时显示锁
                        lockIcon.setVisibility(View.VISIBLE);
                    } else {
                        lockIcon.setVisibility(View.GONE);
                    }
                }
            };
        }
        recyclerView.setAdapter(adapter);
        adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter, ViewHolder holder, int position) {
                // Grid positions index itemList directly, because the grid has no header rows.
                LayoutItem item = itemList.get(position);
                if (item.enable) {
                    Intent intent = new Intent(getActivity(), OrderListActivity.class);
                    intent.putExtra("type", item.type);
                    // Request code 300 makes onActivityResult reload the counts when the user
                    // returns from the list.
                    startActivityForResult(intent, 300);
                } else {
                    ToastUtils.showToast(getActivity().getApplicationContext(), item.name);
                }
            }
        });
        // Clearing first keeps the grid from holding each tile twice if setupViews runs again.
        itemList.clear();
        itemList.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化各种状态的订单
     */
    private void initOrderItems() {
        // Each tile starts disabled with count 0; only the permission checks below can enable it.
        pendingOrderItem = new LayoutItem("待处理酒店订单", 0, LayoutItem.HOTEL_ORDER, R.mipmap.order_page_icon_orderpush, false);
        routeOrderItem = new LayoutItem("待处理线路订单", 0, LayoutItem.ROUTE_ORDER, R.mipmap.order_page_icon_linepush, false);
        voucherOrderItem = new LayoutItem("门票资源确认单", 0, LayoutItem.TICKET_ORDER, R.mipmap.order_page_icon_quanshen, false);
        // An admin gets all three tiles. Otherwise a non-null set enables tiles by id: for
        // example, {"21", "30"} enables hotel and voucher but not route. A null set leaves all
        // three disabled.
        if (adminFlag || permissions != null) {
            if (adminFlag || permissions.contains("21")) {//是否有权限
                pendingOrderItem.enable = true;
            }
            if (adminFlag || permissions.contains("41")) {
                routeOrderItem.enable = true;
            }
            if (adminFlag || permissions.contains("30")) {
                voucherOrderItem.enable = true;
            }
        }
        items = new ArrayList<>();
        items.add(pendingOrderItem);
        items.add(routeOrderItem);
        items.add(voucherOrderItem);
        // Relies on LayoutItem's own ordering, so the grid order comes from compareTo, not from
        // the order of the add calls.
        Collections.sort(items);
    }


    @Override
    public void onClick(View view) {
        // Search uses request code 200 so its return reloads the counts; ticket validation is
        // started without a result code and triggers no reload.
        switch (view.getId()) {
            case R.id.lay_search://进入搜索页面
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 200);
                break;
            case R.id.btn_ticket_use: //门票验证
                startActivity(new Intent(getActivity(), TicketPassActivity.class));
                break;
            case R.id.btn_scan://扫描二维码
                startCapture();
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan (code 100) ends here; any other scan result also falls through without
        // reloading, since only 200 and 300 reload.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            return;
        }

        // The reload passes false, so a loading dialog covers the screen while counts are
        // re-fetched.
        if (300 == requestCode || 200 == requestCode) { //从订单列表或搜索页返回时刷新订单数量
            loadOrderCounts(false);
        }
    }


    /**
     * 加载不同类型订单数据
     *
     * @param isRefresh 是否为下拉刷新
     */
    private void loadOrderCounts(boolean isRefresh) {
        // Both counters restart for each round, so callbacks from a new round are measured against
        // that round's total.
        completedCount = 0;
        expectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            // Disabled tiles are skipped entirely: they add nothing to expectedCount and send no
            // request.
            if (items.get(i).enable) //单据不可用，不请求
            {
                expectedCount++;
            } else {
                continue;
            }
            requestOrderCount(items.get(i).type, isRefresh);
        }
        // With no enabled tile no callback will ever arrive to end the round, so the spinner is
        // closed here; the tiles keep their counts and the badge is not updated.
        if (expectedCount == 0) { //全都没有权限，不再请求后台，直接完成
            refreshScrollView.onRefreshComplete();
        }
    }

    /**
     * Writes only pendingOrderItem; requestOrderCount pairs it with the hotel tile. The other two
     * callbacks follow the same pattern for their own tile.
     */
    HttpCallback pendingOrderCallback = new HttpCallback() {

        @Override
        public void onError(int statusCode, Throwable error) {
            LogUtil.log("tag", "onFailure: " + error.getMessage());
            if (getActivity() != null) {
                ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.been_wrong), R.mipmap.error);
            }
            onCountRequestFailed();
        }

        @Override
        public void onContent(final String res) {
            OrderCountResponse response = JsonUtils.fromJson(res, OrderCountResponse.class);
            // A count is taken only when the JSON parsed, the code is 1 and data is present;
            // otherwise the tile keeps its previous value, but the request still counts toward the
            // round.
            if (response != null && response.getCode() == 1 && response.data != null) {
                pendingOrderItem.count = response.data.count;
            }
            onCountRequestDone();
        }

        // An intercepted success counts as a failure for round tracking, so the round can still
        // finish and close the dialog.
        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            onCountRequestFailed();
        }
    };

    HttpCallback routeOrderCallback = new HttpCallback() {

        @Override
        public void onError(int statusCode, Throwable error) {
            LogUtil.log("tag", "onFailure2: " + error.getMessage());
            if (getActivity() != null) {
                ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.been_wrong), R.mipmap.error);
            }
            onCountRequestFailed();
        }

        @Override
        public void onContent(final String res) {
            OrderCountResponse response = JsonUtils.fromJson(res, OrderCountResponse.class);
            if (response != null && response.getCode() == 1 && response.data != null) {
                routeOrderItem.count = response.data.count;
            }
            onCountRequestDone();
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            onCountRequestFailed();
        }
    };


    HttpCallback voucherOrderCallback = new HttpCallback() {
        @Override
        public void onError(int statusCode, Throwable error) {
            if (getActivity() != null) {
                ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), getString(R.string.been_wrong), R.mipmap.error);
            }
            onCountRequestFailed();
        }

        @Override
        public void onContent(final String res) {
            OrderCountResponse response = JsonUtils.fromJson(res, OrderCountResponse.class);
            if (response != null && response.getCode() == 1 && response.data != null) {
                voucherOrderItem.count = response.data.count;
            }
            onCountRequestDone();
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            onCountRequestFailed();
        }
    };


    /**
     * 订单总量的请求失败
     */
    private void onCountRequestFailed() {
        // Like onCountRequestDone, the round's last callback redraws the grid and updates the tab
        // badge, so the counts that did arrive are shown.
        completedCount++;
        // A screen left while the round was out has no activity any more, and nothing to show.
        if (completedCount == expectedCount && getActivity() != null) {
            //请求全部完成收尾操作
            adapter.notifyDataSetChanged();
            // The spinner is closed as well, so a pull-to-refresh round whose requests failed does
            // not leave it spinning.
            refreshScrollView.onRefreshComplete();
            ((BaseActivity) getActivity()).dismissDialog();
            ((MainActivity) getActivity()).setOrderTabBadge(pendingOrderItem.count + voucherOrderItem.count + routeOrderItem.count > 0);
        }
    }

    /**
     * 订单总量的请求成功完成
     */
    private void onCountRequestDone() {
        // Every success, even one whose body did not parse, advances the round, so a bad response
        // cannot stall it.
        completedCount++;
        // The badge is only updated from the final callback, after all enabled tiles have
        // reported.
        if (completedCount == expectedCount && getActivity() != null) {

            adapter.notifyDataSetChanged();
            refreshScrollView.onRefreshComplete();
            ((BaseActivity) getActivity()).dismissDialog();
            // 三种订单总计数量
            int total = pendingOrderItem.count + voucherOrderItem.count + routeOrderItem.count;
            ((MainActivity) getActivity()).setOrderTabBadge(total > 0);
        }
    }

    /**
     * 刷新订单数据
     *
     * @param orderType 不同类型的订单
     * @param isRefresh true:下拉刷新列表，而非整个页面的刷新
     */
    public void requestOrderCount(int orderType, boolean isRefresh) {
        // 根据订单类型设置categoryId
        HttpCallback callback = null;
        // Maps the tile type to its callback and the server's category id: hotel "1", route "14",
        // voucher "5". These are the same ids the order list uses to pick a detail screen.
        String category = null;
        switch (orderType) {
            case LayoutItem.HOTEL_ORDER:
                callback = pendingOrderCallback;
                category = "1";
                break;
            case LayoutItem.ROUTE_ORDER:
                callback = routeOrderCallback;
                category = "14";
                break;
            case LayoutItem.TICKET_ORDER:
                callback = voucherOrderCallback;
                category = "5";
                break;
        }

        RequestParams params = new RequestParams();
        // userFlag comes from preferences and may be null if it was never saved.
        params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity(), "userFlag"));
        params.put("categoryId", category);
        params.put("version", "2.0.0");

        // One dialog call per enabled tile in a non-refresh round; it is dismissed once, by the
        // round's last callback.
        if (!isRefresh) { //非下拉刷新时显示加载框
            ((BaseActivity) getActivity()).showCancelableDialog(false);
        }
        //网络请求
        HttpApi.post(getActivity(),
                "https://api.ebooking.example/cebk/router/rest.do?method=api.com.certify.searchEbkCertifyCountByParams",
                params,
                callback);
    }

    private void bindViews(View view) {
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.common_pull_refresh_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_home);
        searchLayout = (RelativeLayout) view.findViewById(R.id.lay_search);
        lockedLayout = (FrameLayout) view.findViewById(R.id.layout_orderfragment_locked);
        ticketPassButton = view.findViewById(R.id.btn_ticket_use);
        scanButton = view.findViewById(R.id.btn_scan);
    }

    /**
     * After the user grants request code 4, EasyPermissions calls startCapture again, and the
     * camera check then passes.
     */
    @AfterPermissionGranted(4)
    private void startCapture() {
        // The scanner opens with request code 100, which onActivityResult treats as a finished
        // scan.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 100);
        } else { //没有相机权限，申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.need_camera),
                    4, Manifest.permission.CAMERA);
        }
    }


    /**
     * Nothing to do here: the annotated startCapture is re-run by EasyPermissions once the
     * permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //权限申请通过，这里不需要处理
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //拒绝权限,如果用户点击了"不再提醒",提示跳转系统设置
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Shown only when the camera permission was denied with "don't ask again", where
            // another runtime request could not succeed.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the system result is what lets EasyPermissions call
        // onPermissionsGranted/Denied and re-run the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
