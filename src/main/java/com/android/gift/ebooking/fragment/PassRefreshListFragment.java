/*
 * Shows a paged pull-to-refresh list of pass orders found by a keyword search, and opens a detail
 * screen for a tapped row. searchPasses posts a list request. PassListCallback parses the reply
 * into mPassQueryList, which the adapter reads directly, and turns pull-up paging on or off from
 * the reply's next-page flag. A row tap stores that row's leftQuantities and posts its order item
 * ids; OrderDetailCallback then starts TicketPassDetailActivity with the reply and those
 * quantities. The request methods and the callbacks share the page number, keyword and next-page
 * flag; the host must be a BaseActivity, and a TicketPassActivity for pull-down refresh.
 */
package com.android.gift.ebooking.fragment;

import static com.handmark.pulltorefresh.library.PullToRefreshBase.State.MANUAL_REFRESHING;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.TicketPassActivity;
import com.android.gift.ebooking.activity.TicketPassDetailActivity;
import com.android.gift.ebooking.adapter.PassQueryAdapter;
import com.android.gift.ebooking.model.PassOrderDetailListResponse;
import com.android.gift.ebooking.model.PassQueryList;
import com.android.gift.ebooking.model.PassQueryListResponse;
import com.android.gift.ebooking.model.PassQueryModel;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.ListFooterController;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class PassRefreshListFragment extends BaseFragment {
    private LoadingView mLoadingView;
    private PullToRefreshListView mPullToRefreshListView;
    private PassQueryAdapter mAdapter;
    private PassListCallback mPassListCallback;
    private OrderDetailCallback mOrderDetailCallback;
    private ListFooterController mListHelper;
    /**
     * The adapter is built on this same object, and the fragment only changes its inner list in
     * place, so every change must be followed by notifyDataSetChanged for the rows to update.
     */
    private PassQueryList mPassQueryList = new PassQueryList(false, new ArrayList<PassQueryModel>());
    /**
     * Page sent with the next list request: reset to 1 by a new search, raised by one for a
     * next-page load, and lowered by one when that request fails or is intercepted.
     */
    private int mPageNumber = 1;
    /**
     * Also decides replace versus append: when it is false as a reply arrives, the current rows
     * are cleared first. A new search sets it false, so its reply replaces the list, while a
     * next-page load after a page that reported more data appends.
     */
    private boolean mHasNextPage;
    /**
     * Last searched keyword, reused by loadNextPage so that paging continues the same search.
     */
    private String mKeyword;
    /**
     * Set from the tapped row just before the detail request and read when the detail reply
     * arrives, so a second tap before that reply replaces it.
     */
    private ArrayList<Integer> leftQuantities;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any result code of 2000 empties the list, hides the
        // footer and clears the keyword and next-page flag.
        if (resultCode == 2000) {
            mHasNextPage = false;
            if (mListHelper != null) {
                mListHelper.hideFooter();
            }
            mPassQueryList.getEbkClientOrderSearchVoList().clear();
            mAdapter.notifyDataSetChanged();

            // With the keyword empty, a later pull-up load stops at the blank-keyword check in
            // searchPasses and makes no request.
            mKeyword = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pass_refresh_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // Created before initList so the footer controller exists before any search can run;
        // searchPasses still null-checks it.
        mListHelper = new ListFooterController(mPullToRefreshListView, getActivity());
        initList();
    }

    /**
     * Created lazily and reused, so every list request shares one handler that works on the
     * fragment's fields.
     */
    private HttpCallback getListCallback() {
        if (mPassListCallback == null) {
            mPassListCallback = new PassListCallback();
        }
        return mPassListCallback;
    }

    private void initList() {
        // Only pull-down is enabled at first; PassListCallback switches to both directions once a
        // reply reports another page.
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);

        mAdapter = new PassQueryAdapter(mPassQueryList, getActivity());
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position includes the pull-to-refresh header row
                PassQueryModel model = mPassQueryList.getEbkClientOrderSearchVoList().get(position - 1);
                // Kept for OrderDetailCallback, which attaches it to the detail screen's intent.
                leftQuantities = model.getLeftQuantities();
                requestPassDetail(model.getOrderItemIdList());
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Nothing is requested while the view is in the MANUAL_REFRESHING state.
                if (mPullToRefreshListView.getState() != MANUAL_REFRESHING) {
                    // Pull-down reruns the search from page 1 with the activity's current search
                    // text and no dialog.
                    refreshList(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mPullToRefreshListView.getState() != MANUAL_REFRESHING) {
                    // Pull-up asks for the following page of the stored keyword.
                    loadNextPage(false);
                }
            }
        });
    }

    /**
     * Built once on first use and returned on each later call.
     */
    public OrderDetailCallback getDetailCallback() {
        if (mOrderDetailCallback == null) {
            mOrderDetailCallback = new OrderDetailCallback();
        }
        return mOrderDetailCallback;
    }

    private void refreshList(boolean showDialog) {
        // Casts the host to TicketPassActivity; any other host throws ClassCastException here.
        searchPasses(true, ((TicketPassActivity) getActivity()).getSearchText(), showDialog);
    }

    private void requestPassDetail(List<Long> orderItemIdList) {
        ((BaseActivity) getActivity()).showCancelableDialog(false);

        // Each id is followed by a comma, including the last: ids 11 and 12 give "11,12,", and an
        // empty list gives an empty string.
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < orderItemIdList.size(); i++) {
            ids.append(orderItemIdList.get(i));
            ids.append(",");
        }
        RequestParams params = new RequestParams();
        params.put("orderItemIds", ids.toString());
        params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity().getApplicationContext(), "userFlag"));
        params.put("version", "2.0.0");
        String url = "https://api3g2.example/cebk/router/rest.do?method=api.com.ticket.order.findPassDetail";
        // The dialog shown above is dismissed by OrderDetailCallback on error, content or
        // interception.
        HttpApi.post(getActivity(), url, params, getDetailCallback());
    }

    private void loadNextPage(boolean showDialog) {
        searchPasses(false, mKeyword, showDialog);
    }

    /**
     * The first flag restarts from page 1 and clears mHasNextPage; when it is
     * false, the page number advances. The third flag shows the blocking dialog.
     */
    public void searchPasses(boolean newSearch, String keyword, boolean showDialog) {
        hideKeyboard();

        // A null keyword throws here. A blank one shows a toast, ends any refresh animation and
        // returns before the page number, keyword or footer change.
        if (TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), "请输入搜索内容", R.drawable.ic_toast_error);
            mPullToRefreshListView.onRefreshComplete();
            return;
        }

        // Hidden before every request; the callbacks show it again only when the last page has
        // arrived or rows remain after an interception.
        if (mListHelper != null) {
            mListHelper.hideFooter();
        }

        // Example: a new search sends page 1, a pull-up then sends 2, and if that fails
        // PassListCallback lowers it back to 1 so the same page is asked for again.
        if (newSearch) {
            mHasNextPage = false;
            mPageNumber = 1;
        } else {
            mPageNumber++;
        }

        // Stored before the request goes out, so loadNextPage continues this keyword even while
        // the reply is pending.
        mKeyword = keyword;

        if (showDialog) {
            ((BaseActivity) getActivity()).showCancelableDialog(false);
        }
        // The loading view is where the empty-result message appears; it stays hidden until a
        // reply leaves no rows.
        mLoadingView.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        params.put("input", keyword);
        params.put("userId", PreferenceUtils.getStringOrNull(getActivity(), "userID"));
        // Ten rows per page.
        params.put("pageSize", String.valueOf(10));
        params.put("page", String.valueOf(mPageNumber));
        params.put("userFlag", PreferenceUtils.getStringOrNull(getActivity().getApplicationContext(), "userFlag"));
        params.put("version", "3.0.0");
        String url = "https://api3g2.example/cebk/router/rest.do?method=api.com.ticket.order.findPassList";
        HttpApi.post(getActivity(), url, params, getListCallback());
    }

    /**
     * Handles the detail reply; the dialog opened by requestPassDetail is dismissed on each of its
     * three paths.
     */
    private class OrderDetailCallback extends HttpCallback {
        @Override
        public void onError(int errorCode, Throwable ex) {
            ToastUtils.showToastWithIcon(getActivity(), getString(R.string.ebk_response_error_msg), R.drawable.ic_toast_error);
            ((BaseActivity) getActivity()).dismissDialog();
        }

        @Override
        public void onContent(String data) {
            ((BaseActivity) getActivity()).dismissDialog();

            PassOrderDetailListResponse response = JsonUtils.fromJson(data, PassOrderDetailListResponse.class);
            // A missing reply, a code other than 1 or null data all end with a toast and no
            // navigation.
            if (response == null || response.getCode() != 1
                    || response.data == null) {
                ToastUtils.showToastWithIcon(getActivity().getApplicationContext(), "订单已使用或已取消，请核实后重试", R.drawable.ic_toast_error);
            } else {
                Intent intent = new Intent(getActivity(), TicketPassDetailActivity.class);
                // The detail goes across as a JSON string for the next screen to parse.
                intent.putExtra("pass_order_detail", JsonUtils.toJson(response.data));
                // The extra is left out when the tapped row had no quantities.
                if (leftQuantities != null) {
                    intent.putIntegerArrayListExtra("leftQuantities", leftQuantities);
                }
                // Started for a result so that onActivityResult can clear the list when the detail
                // screen returns 2000.
                startActivityForResult(intent, 1000);
            }
        }

        @Override
        public void onSuccessIntercepted(String data) {
            // The base handling runs first, then the dialog is dismissed.
            super.onSuccessIntercepted(data);
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    /**
     * Handles each list reply: ends the refresh animation, merges rows into mPassQueryList,
     * updates paging and shows the empty message or footer.
     */
    private class PassListCallback extends HttpCallback {
        @Override
        public void onError(int errorCode, Throwable ex) {
            // Undoes the page step made by searchPasses so the same page is asked for again.
            mPageNumber--;
            ToastUtils.showToastWithIcon(getActivity(), getString(R.string.ebk_response_error_msg), R.drawable.ic_toast_error);
            if (mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }
            ((BaseActivity) getActivity()).dismissDialog();
        }

        @Override
        public void onContent(String data) {
            ((BaseActivity) getActivity()).dismissDialog();

            // The refresh animation only runs for pull-triggered requests, so it is ended only
            // when it is active.
            if (mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }

            // Clearing comes before parsing, so a new search whose reply fails still leaves the
            // list empty instead of showing old rows.
            if (!mHasNextPage) {
                mPassQueryList.getEbkClientOrderSearchVoList().clear();
            }

            PassQueryListResponse response = JsonUtils.fromJson(data, PassQueryListResponse.class);
            if (response == null || response.getCode() != 1
                    || response.data == null) {
                // Undone as in onError, so the same page is requested again.
                mPageNumber--;
                if (mPassQueryList.getEbkClientOrderSearchVoList().size() == 0) {
                    mLoadingView.showMessage("订单已使用或已取消，请核实后重试");
                }
            } else {
                PassQueryList list = response.data;
                if (list.getEbkClientOrderSearchVoList() == null
                        || list.getEbkClientOrderSearchVoList().size() == 0) {
                    // An empty page leaves the mode and mHasNextPage unchanged. The list may have
                    // been cleared above, so the adapter is told, and with no rows the message shows.
                    if (mPassQueryList.getEbkClientOrderSearchVoList().size() == 0) {
                        mLoadingView.showMessage("订单已使用或已取消，请核实后重试");
                    }
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                // The flag comes only from a non-empty page; Mode.BOTH enables pull-up for the
                // next page.
                mHasNextPage = list.isHasNextPage();
                mPullToRefreshListView.setMode(mHasNextPage ? Mode.BOTH : Mode.PULL_FROM_START);

                // New rows go after the existing ones, which are already gone when this reply
                // replaces the list.
                mPassQueryList.getEbkClientOrderSearchVoList().addAll(list.getEbkClientOrderSearchVoList());

                // The footer is shown only once the last page has been loaded.
                if (!mHasNextPage) {
                    if (mListHelper != null) {
                        mListHelper.showFooter();
                    }
                }
            }

            // Needed on every path that reaches here, since rows may have been cleared even when
            // nothing was added.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSuccessIntercepted(String data) {
            super.onSuccessIntercepted(data);
            // Handled like onError: the page step is undone, the animation and dialog are ended,
            // and any rows already shown get their footer back.
            mPageNumber--;
            if (mPullToRefreshListView.isRefreshing()) {
                mPullToRefreshListView.onRefreshComplete();
            }
            ((BaseActivity) getActivity()).dismissDialog();

            if (mPassQueryList != null
                    && mPassQueryList.getEbkClientOrderSearchVoList() != null
                    && mPassQueryList.getEbkClientOrderSearchVoList().size() > 0
                    && mListHelper != null) {
                mListHelper.showFooter();
            }
        }
    }
}
