/*
 * Shows the orders found by a search, and lets the user refresh them, load more pages and narrow
 * them with three bottom filters. The first page arrives already fetched, as JSON in the launching
 * intent. Pull-down, pull-up and a filter choice each set pageNumber and build the same request
 * through fillRequestParams, which re-reads the original search criteria from the intent and adds
 * the current filters. All three report to one shared OrderListCallback, which replaces the list
 * when pageNumber is 1 and appends otherwise, and rolls pageNumber back when a load fails. Tapping
 * an order fetches its detail and opens the detail screen.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.PassOrderAdapter;
import com.android.gift.ebooking.model.PassQueryModel;
import com.android.gift.ebooking.model.PassOrderDetailResponse;
import com.android.gift.ebooking.model.PassOrderList;
import com.android.gift.ebooking.model.PassOrderListResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.ColorUtils;
import com.android.gift.ebooking.utils.DateUtils;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.ListFooterController;
import com.android.gift.ebooking.utils.OrderConstants.OrderStatus;
import com.android.gift.ebooking.utils.OrderConstants.PaymentType;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.OrderFilterPopup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.Calendar;

public class QueryOrderResultActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private ListFooterController loadMoreHelper;

    /**
     * Backing list given to orderAdapter. It is assigned only in initOrderList; after that the
     * callbacks change its inner order list in place and notify the adapter.
     */
    private PassOrderList orderList;
    private PassOrderAdapter orderAdapter;

    private RadioGroup filterGroup;

    private RadioButton orderStatusButton;
    private RadioButton performStatusButton;
    private RadioButton paymentButton;

    private OrderFilterPopup filterPopup;

    /**
     * Kept so that fillRequestParams can read the original search criteria again for every later
     * request.
     */
    private Intent requestIntent;

    /**
     * Page the next response belongs to, where 1 means the response replaces the list. It starts
     * at 1 because the intent already carries the first page.
     */
    private int pageNumber = 1;

    /**
     * Current bottom-filter choices. A null value or '\0' means no filter, and that parameter is
     * left out of the request.
     */
    private OrderStatus orderStatusFilter = null;
    private PaymentType paymentTargetFilter = null;
    private char performFlag = '\0';

    private View maskView;

    private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is one higher than the order's index, so position 1 opens the first
            // order.
            openOrderDetail(orderList.getEbkClientOrderSearchVoList().get(position - 1));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_order_result);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_background));

        initActionBar();
        initViews();

        initOrderList();
    }

    @Override
    protected void onPause() {
        // Closes an open filter popup and removes the mask before the screen pauses, so neither
        // stays on screen.
        dismissFilter();
        super.onPause();
    }

    private void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.action_bar);
        // 初始化默认动作按钮
        actionBarView.getTitleView().setVisibility(View.VISIBLE);
        actionBarView.getTitleView().setText("查询结果");
        actionBarView.getBackView().setVisibility(View.VISIBLE);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.orders);

        filterGroup = (RadioGroup) findViewById(R.id.bottom_filter_group);
        orderStatusButton = (RadioButton) findViewById(R.id.order_status_filter);
        performStatusButton = (RadioButton) findViewById(R.id.perform_status_filter);
        paymentButton = (RadioButton) findViewById(R.id.payment_filter);

        orderStatusButton.setOnCheckedChangeListener(filterCheckedListener);
        performStatusButton.setOnCheckedChangeListener(filterCheckedListener);
        paymentButton.setOnCheckedChangeListener(filterCheckedListener);

        // Created after listView is found, because the controller is built around it.
        loadMoreHelper = new ListFooterController(listView, this);
    }

    private void initOrderList() {
        requestIntent = getIntent();

        // The first page of results arrives already fetched, as JSON under the extra
        // order_list_json.
        orderList = JsonUtils.fromJson(requestIntent.getStringExtra("order_list_json"), PassOrderList.class);

        orderAdapter = new PassOrderAdapter(orderList, this);
        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(orderItemClickListener);

        // When the first page is also the last, only pull-from-start is allowed, which turns off
        // pull-up loading, and the footer is shown.
        if (!orderList.isHasNextPage()) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (loadMoreHelper != null) {
                loadMoreHelper.showFooter();
            }
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skips the request while the list is in its manual refreshing state.
                if (listView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    // 加载数据
                    refreshOrders();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    // 加载数据
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Does nothing unless the popup is showing. clearCheck unchecks all three buttons, so tapping
     * the same button again fires a new checked event and reopens the popup. Unchecking never
     * calls showFilter, because the listener acts only when isChecked is true.
     */
    private void dismissFilter() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();

            ((ViewGroup) findViewById(android.R.id.content)).removeView(maskView);

            filterGroup.clearCheck();
        }
    }

    // Filter types: 0 = order status, 1 = perform status, 2 = payment target
    private CompoundButton.OnCheckedChangeListener filterCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.order_status_filter: {
                    if (isChecked) {
                        showFilter(0);
                    }
                    break;
                }
                case R.id.perform_status_filter: {
                    if (isChecked) {
                        showFilter(1);
                    }
                    break;
                }
                case R.id.payment_filter: {
                    if (isChecked) {
                        showFilter(2);
                    }
                    break;
                }
            }
        }
    };

    private void loadNextPage() {
        RequestParams params = new RequestParams();

        // Incremented before the request so that fillRequestParams sends the next page. The
        // callback decrements it if the load fails; for example, a failed load of page 3 sets it
        // back to 2, so the next pull asks for page 3 again.
        ++pageNumber;
        fillRequestParams(params);

        if (loadMoreHelper != null) {
            // The footer is hidden while the request runs; the callback shows it again when no
            // next page exists.
            loadMoreHelper.hideFooter();
        }

        HttpApi.post(this, "https://api.ticket-vendor.example/cebk/router/rest.do?method=api.com.ticket.order.queryOrder", params, getOrderListCallback());
    }

    private void refreshOrders() {
        RequestParams params = new RequestParams();

        // Resetting to 1 makes the callback replace the list instead of appending to it.
        pageNumber = 1;
        fillRequestParams(params);

        if (loadMoreHelper != null) {
            loadMoreHelper.hideFooter();
        }

        HttpApi.post(this, "https://api.ticket-vendor.example/cebk/router/rest.do?method=api.com.ticket.order.queryOrder", params, getOrderListCallback());
    }

    private HttpCallback orderListCallback;

    /**
     * Created once and reused. Refresh, load-more and filter requests therefore share one
     * callback, which decides between replacing and appending by reading pageNumber when the
     * response arrives.
     */
    private HttpCallback getOrderListCallback() {
        if (orderListCallback == null) {
            orderListCallback = new OrderListCallback();
        }
        return orderListCallback;
    }

    private class OrderListCallback extends HttpCallback {
        @Override
        public void onContent(String content) {
            dismissDialog();

            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }

            PassOrderListResponse response = JsonUtils.fromJson(content, PassOrderListResponse.class);
            // Only code 1 with data present counts as success; any other response takes the
            // failure branch.
            if (response != null && response.getCode() == 1 && response.data != null) {
                if (pageNumber == 1) {
                    replaceOrders(response.data);

                } else {
                    appendOrders(response.data);
                }

            } else {
                // A failed later page keeps the orders already shown and restores the page number.
                // A failed first page empties the list.
                if (pageNumber != 1) {
                    --pageNumber;
                    ToastUtils2.showToast(QueryOrderResultActivity.this, "加载更多失败");
                } else {
                    orderList.getEbkClientOrderSearchVoList().clear();
                    orderAdapter.notifyDataSetChanged();
                    ToastUtils2.showToast(QueryOrderResultActivity.this, "订单查询失败");
                }
                // When no orders are left, the footer is hidden.
                if (orderList != null &&
                        orderList.getEbkClientOrderSearchVoList().size() == 0 && loadMoreHelper != null) {
                    loadMoreHelper.hideFooter();
                }
            }
        }

        @Override
        public void onError(int statusCode, Throwable error) {
            dismissDialog();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            // A network error keeps the list as it is; only a page number above 1 is rolled back.
            if (pageNumber != 1) {
                --pageNumber;
            }
            ToastUtils.showToastWithIcon(QueryOrderResultActivity.this,
                    getString(R.string.network_error), R.drawable.toast_error);
        }

        @Override
        public void onSuccessIntercepted(String content) {
            // Handled like a failed load: pageNumber rolls back, and the footer is shown again
            // only while orders remain on screen.
            super.onSuccessIntercepted(content);
            dismissDialog();
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
            if (pageNumber != 1) {
                --pageNumber;
            }
            if (orderList != null && orderList.getEbkClientOrderSearchVoList() != null &&
                    orderList.getEbkClientOrderSearchVoList().size() > 0 && loadMoreHelper != null) {
                loadMoreHelper.showFooter();
            }
        }

        /**
         * Mode BOTH turns pull-up back on when more pages exist; PULL_FROM_START turns it off on
         * the last page. The new orders are added to the end of the shared list.
         */
        private void appendOrders(PassOrderList newList) {
            if (!newList.isHasNextPage()) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (loadMoreHelper != null) {
                    loadMoreHelper.showFooter();
                }
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            orderList.getEbkClientOrderSearchVoList().addAll(newList.getEbkClientOrderSearchVoList());
            orderAdapter.notifyDataSetChanged();
        }

        /**
         * Mode handling matches appendOrders. The shared list's contents are cleared and refilled
         * in place, then the adapter is notified.
         */
        private void replaceOrders(PassOrderList newList) {
            if (!newList.isHasNextPage()) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (loadMoreHelper != null) {
                    loadMoreHelper.showFooter();
                }
            } else {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            orderList.getEbkClientOrderSearchVoList().clear();
            orderList.getEbkClientOrderSearchVoList().addAll(newList.getEbkClientOrderSearchVoList());
            orderAdapter.notifyDataSetChanged();
        }
    }

    private HttpCallback orderDetailCallback;

    private HttpCallback getOrderDetailCallback() {
        if (orderDetailCallback == null) {
            orderDetailCallback = new OrderDetailCallback();
        }
        return orderDetailCallback;
    }

    private class OrderDetailCallback extends HttpCallback {
        @Override
        public void onContent(String content) {
            dismissDialog();
            PassOrderDetailResponse response = JsonUtils.fromJson(content, PassOrderDetailResponse.class);
            // On success the detail is serialized back to JSON and passed to
            // PassOrderDetailActivity under the extra pass_order_detail. Any other response only
            // shows a toast.
            if (response != null && response.getCode() == 1 && response.data != null) {
                Intent intent = new Intent(QueryOrderResultActivity.this, PassOrderDetailActivity.class);
                intent.putExtra("pass_order_detail", JsonUtils.toJson(response.data));
                startActivity(intent);
            } else {
                ToastUtils.showToastWithIcon(QueryOrderResultActivity.this,
                        "没有数据", R.drawable.toast_error);
            }
        }

        @Override
        public void onError(int statusCode, Throwable error) {
            dismissDialog();
            ToastUtils.showToastWithIcon(QueryOrderResultActivity.this, getString(R.string.network_error), R.drawable.toast_error);
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            dismissDialog();
        }
    }

    /**
     * Built once and reused. It is half-transparent grey. Any touch on it closes the filter and is
     * consumed, so the list underneath does not receive it.
     */
    private View getMaskView() {
        if (maskView == null) {

            maskView = new View(this);
            maskView.setBackgroundColor(ColorUtils.withAlpha("#FF444444", 0.5f));
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissFilter();
                    return true;
                }
            });
        }
        return maskView;
    }

    private void fillRequestParams(RequestParams params) {
        // The criteria come from the launching intent on every call, so paging and filtering keep
        // the original search. Each extra that is absent is left out of the request.
        Calendar startVisitTime = (Calendar) requestIntent.getSerializableExtra("start_visit_time");
        Calendar endVisitTime = (Calendar) requestIntent.getSerializableExtra("end_visit_time");
        if (startVisitTime != null) {
            params.put("startItemVisitTime", DateUtils.formatDate(startVisitTime));
        }
        if (endVisitTime != null) {
            params.put("endItemVisitTime", DateUtils.formatDate(endVisitTime));
        }

        Calendar startPerformTime = (Calendar) requestIntent.getSerializableExtra("start_perform_time");
        Calendar endPerformTime = (Calendar) requestIntent.getSerializableExtra("end_perform_time");
        if (startPerformTime != null) {
            params.put("startPerformTime", DateUtils.formatDate(startPerformTime));
        }
        if (endPerformTime != null) {
            params.put("endPerformTime", DateUtils.formatDate(endPerformTime));
        }

        String productName = requestIntent.getStringExtra("product_name");
        if (productName != null) {
            params.put("productName", productName);
        }

        String orderId = requestIntent.getStringExtra("order_id");
        if (orderId != null) {
            params.put("orderId", orderId);
        }

        String mobile = requestIntent.getStringExtra("mobile");
        if (mobile != null) {
            params.put("mobile", mobile);
        }

        String passportCode = requestIntent.getStringExtra("passport_code");
        if (passportCode != null) {
            params.put("passportCode", passportCode);
        }

        String fullName = requestIntent.getStringExtra("full_name");
        if (fullName != null) {
            params.put("fullName", fullName);
        }

        // Filters are sent as the enum constant's name. performFlag is sent as a one-character
        // string, such as N.
        if (orderStatusFilter != null) {
            params.put("orderStatus", orderStatusFilter.name());
        }
        if (performFlag != '\0') {
            params.put("performTimeFlag", "" + performFlag);
        }
        if (paymentTargetFilter != null) {
            params.put("paymentTarget", paymentTargetFilter.name());
        }

        // The page size is fixed at 10, and page is the current pageNumber.
        params.put("pageSize", String.valueOf(10));
        params.put("page", String.valueOf(pageNumber));
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
        params.put("version", "2.0.0");
    }

    /**
     * The popup is created once and afterwards only switched to a new type with setFilterType. If
     * another button is checked while the popup is open, only the type changes and the mask is not
     * added again, because it is already in the layout.
     */
    private void showFilter(int filterType) {
        if (filterPopup == null) {
            filterPopup = new OrderFilterPopup(this, filterType, filterItemClickListener);
        } else {
            filterPopup.setFilterType(filterType);
        }

        if (!filterPopup.isShowing()) {
            // Shown at the bottom, offset by the filter bar's height so that it sits above the
            // bar.
            filterPopup.showAtLocation(filterGroup, Gravity.BOTTOM, 0, filterGroup.getHeight());

            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            // The mask's height is the content area's height minus the bar's height, which leaves
            // the bar uncovered so another filter button can still be tapped.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootView.getHeight() - filterGroup.getHeight());
            rootView.addView(getMaskView(), params);
        }
    }

    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing changes unless selectItem returns true.
            if (filterPopup.selectItem(position)) {
                dismissFilter();

                switch (filterPopup.getFilterType()) {
                    case 0: {
                        // Position 0 means all and clears the filter. Any other position maps to
                        // the enum constant one lower; for example, position 2 selects
                        // OrderStatus.values()[1] and shows its label.
                        orderStatusFilter = position == 0 ? null : OrderStatus.values()[position - 1];
                        orderStatusButton.setText(position == 0 ? "全部状态" : OrderStatus.values()[position - 1].label);
                        break;
                    }
                    case 1: {
                        // Positions 0 to 3 map to no flag, N, Y and P, with matching button text.
                        // Any other position leaves both unchanged.
                        switch (position) {
                            case 0:
                                performFlag = '\0';
                                performStatusButton.setText("全部状态");
                                break;
                            case 1:
                                performFlag = 'N';
                                performStatusButton.setText("未游玩");
                                break;
                            case 2:
                                performFlag = 'Y';
                                performStatusButton.setText("已游玩");
                                break;
                            case 3:
                                performFlag = 'P';
                                performStatusButton.setText("部分游玩");
                                break;
                        }
                        break;
                    }
                    case 2: {
                        paymentTargetFilter = position == 0 ? null : PaymentType.values()[position - 1];
                        paymentButton.setText(position == 0 ? "全部方式" : PaymentType.values()[position - 1].label);
                        break;
                    }
                }

                RequestParams params = new RequestParams();
                // A new filter restarts from page 1, so the response replaces the list.
                pageNumber = 1;
                fillRequestParams(params);

                if (loadMoreHelper != null) {
                    loadMoreHelper.hideFooter();
                }

                HttpApi.post(QueryOrderResultActivity.this, "https://api.ticket-vendor.example/cebk/router/rest.do?method=api.com.ticket.order.queryOrder", params, getOrderListCallback());

                // The dialog opened here is closed by dismissDialog in each branch of the
                // callback.
                showCancelableDialog(false);
            }
        }
    };

    /**
     * Appending an empty string turns the ids into strings. The request sends the same userFlag
     * and version as the list queries, and the dialog is shown before it is posted.
     */
    private void openOrderDetail(PassQueryModel order) {
        showCancelableDialog(false);

        RequestParams params = new RequestParams();
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
        params.put("version", "2.0.0");
        params.put("orderItemId", order.getOrderItemId() + "");
        params.put("orderId", order.getOrderId() + "");
        HttpApi.post(this, "https://api.ticket-vendor.example/cebk/router/rest.do?method=api.com.ticket.order.getOrderDetail", params, getOrderDetailCallback());
    }

}
