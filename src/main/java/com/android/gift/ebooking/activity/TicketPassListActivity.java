/*
 * Shows a pull-to-refresh list of pass orders, seeded from JSON in the starting Intent, and pages
 * more results from the server ten at a time using the Intent's search keyword. Pull-down resets
 * pageIndex to 1 and replaces the rows, while pull-up increments pageIndex and appends rows.
 * PassListCallback rolls pageIndex back when a later page fails. Tapping a row stores that order's
 * remaining quantities and posts its order item ids for details. PassDetailCallback then opens
 * TicketPassDetailActivity for a result, and the activity closes itself on the result codes it
 * checks.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gift.ebooking.R;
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
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.view.ActionBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class TicketPassListActivity extends BaseActivity {


    /**
     * Its refreshing state is cleared in each of the three list callback methods, so a pull
     * gesture never stays stuck after a response or error.
     */
    private PullToRefreshListView listView;
    private PassQueryAdapter adapter;

    /**
     * 搜索关键字
     */
    private String keyWord;
    /**
     * 优惠劵列表解析对象
     */
    private PassQueryList passList;

    /**
     * 优惠劵列表 callback
     */
    private PassListCallback listCallback;
    /**
     * Created lazily by getDetailCallback and reused for every detail request, in the same way
     * listCallback is reused by getListCallback.
     */
    private PassDetailCallback detailCallback;
    /**
     * 当前请求页码
     */
    private int pageIndex = 1;

    /**
     * 选中订单的剩余数量集合
     */
    private ArrayList<Integer> leftQuantities;
    /**
     * 加载更多帮助类
     */
    private ListFooterController loadMoreHelper;

    /**
     * initListView must run before initData, because initData attaches the adapter and listeners
     * to listView and may show the footer through loadMoreHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketpass_list);

        //状态栏颜色修改
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_red_bg));

        initActionBar();
        initListView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of 0x10 closes this screen, whatever request produced it.
        if (resultCode == 0x10){
            finish();
        }
        // The detail screen started with request code 1000 closes this screen when it returns
        // result code 2000.
        if (requestCode == 1000 && resultCode == 2000){

            finish();
        }
    }

    /**
     * passList is handed to the adapter here and later responses mutate its inner list in place,
     * so notifyDataSetChanged is enough to show new rows.
     */
    private void initData(){
        keyWord = getIntent().getStringExtra("key_word");

        passList = JsonUtils.fromJson(getIntent().getStringExtra("pass_list_json"), PassQueryList.class);
        adapter = new PassQueryAdapter(passList, this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        //没有下一页
        if(!passList.isHasNextPage()){
            if(loadMoreHelper !=null){
                loadMoreHelper.showFooter();
            }
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulls are ignored while the view is in MANUAL_REFRESHING state, so no request is
                // sent from that state.
                if (listView.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    return;
                }
                refreshPassList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listView.getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    return;
                }
                loadNextPage();
            }
        });

    }

    /**
     * pageIndex is advanced before the params are filled, so the request asks for the following
     * page: after page 2 has loaded, it becomes 3 and "page" is sent as "3". On failure
     * PassListCallback steps it back to 2.
     */
    private void loadNextPage(){
        RequestParams params = new RequestParams();
        pageIndex++;
        fillRequestParams(params);
        // The footer is hidden while a page is in flight and shown again by the callback when a
        // response has no next page.
        if(loadMoreHelper !=null)
            loadMoreHelper.hideFooter();
        HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ticket.order.findPassList", params, getListCallback());
    }

    /**
     * 刷新数据
     */
    private void refreshPassList(){
        // Resetting pageIndex to 1 makes onContent take the replace path instead of appending.
        RequestParams params = new RequestParams();
        pageIndex = 1;
        fillRequestParams(params);
        if(loadMoreHelper !=null)
            loadMoreHelper.hideFooter();
        HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ticket.order.findPassList", params, getListCallback());
    }

    /**
     * 填充请求参数
     */
    private void fillRequestParams(RequestParams params) {

        // Page size is fixed at 10 and "page" is the current pageIndex, so callers must set
        // pageIndex before calling. userId and userFlag are read from preferences on each request.
        params.put("input", keyWord);
        params.put("userId", PreferenceUtils.getStringOrNull(this, "userID"));
        params.put("pageSize", String.valueOf(10));
        params.put("page", String.valueOf(pageIndex));
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(),"userFlag"));
        params.put("version", "3.0.0");

    }

    /**
     * One PassListCallback instance serves both refresh and load-more; it tells the two apart only
     * through pageIndex.
     */
    private HttpCallback getListCallback(){
        if(listCallback == null)
        listCallback = new PassListCallback();
        return listCallback;
    }

    private class PassListCallback extends HttpCallback{

        @Override
        public void onError(int errorNo, Throwable error) {
            if(listView.isRefreshing()){
                listView.onRefreshComplete();
            }
            // After a failed load-more the counter steps back, so the next pull-up asks for the
            // same page again. A failed refresh leaves it at 1.
            if (pageIndex != 1){//如果是加载更多,页码回滚
                pageIndex--;
            }
            ToastUtils.showToastWithIcon(TicketPassListActivity.this,TicketPassListActivity.this.getString(R.string.connect_server_error), R.mipmap.ic_warn);

        }

        @Override
        public void onContent(String content) {
            if(listView.isRefreshing()){
                listView.onRefreshComplete();
            }

            PassQueryListResponse response = JsonUtils.fromJson(content, PassQueryListResponse.class);
            // A null parse, a code other than 1, or missing data all count as failure.
            if (response == null || response.getCode() != 1 || response.data == null){
                if (pageIndex != 1){//如果是加载更多,页码回滚
                    pageIndex--;
                    ToastUtils2.showToast(TicketPassListActivity.this, "加载更多失败");

                }else {//如果是第一页没请求到结果
                    // A failed first page empties the shown rows instead of keeping the old ones.
                    passList.getEbkClientOrderSearchVoList().clear();
                    adapter.notifyDataSetChanged();
                    ToastUtils2.showToast(TicketPassListActivity.this, "订单已使用或已取消，请核实后重试");

                }

            }else {
                // pageIndex still holds the page that was requested, so 1 means a refresh and any
                // higher value means load-more.
                if (pageIndex == 1){//如果是第一页,替换数据
                    replacePassPage(response.data);
                }else {
                    appendPassPage(response.data);
                }
            }
        }

        /**
         * Mirrors onError for the refresh state and the page rollback. It then shows the footer
         * only when rows are already displayed.
         */
        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            if(listView.isRefreshing()){
                listView.onRefreshComplete();
            }
            if (pageIndex != 1){//如果是加载更多,页码回滚
                pageIndex--;
            }
            if(passList!=null&&passList.getEbkClientOrderSearchVoList()!=null&&passList.getEbkClientOrderSearchVoList().size()>0&&loadMoreHelper !=null){
                loadMoreHelper.showFooter();
            }
        }

        /**
         * 追加一页优惠券
         */
        private void appendPassPage(PassQueryList passes){
            // Shows the footer on the last page, otherwise sets Mode.BOTH so pull-up stays
            // available. The new rows are then appended to the shared list.
            if(!passes.isHasNextPage()){
                //没有下一页了
                if(loadMoreHelper !=null){
                    loadMoreHelper.showFooter();
                }
            }else {
                //有下一页
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            passList.getEbkClientOrderSearchVoList().addAll(passes.getEbkClientOrderSearchVoList());
            adapter.notifyDataSetChanged();

        }

        /**
         * 刷新第一页优惠券
         */
        private void replacePassPage(PassQueryList passes){
            // Same footer and mode handling as appendPassPage, but the first page replaces all
            // existing rows.
            if(!passes.isHasNextPage()){
                //没有下一页了
                if(loadMoreHelper !=null){
                    loadMoreHelper.showFooter();
                }
            }else {
                //有下一页
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            // The inner list is cleared and refilled in place, so passList stays the object the
            // adapter was built with.
            passList.getEbkClientOrderSearchVoList().clear();
            passList.getEbkClientOrderSearchVoList().addAll(passes.getEbkClientOrderSearchVoList());
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * 查询预售劵订单详情
     */
    private void queryPassDetail(List<Long> orderItemIdList){
        // The dialog opened here is dismissed on every PassDetailCallback path: error, content and
        // intercepted.
        showCancelableDialog(false);
        // Joins ids with a trailing comma: ids 5 and 7 give "5,7,", and an empty list sends an
        // empty string.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0;i < orderItemIdList.size();i++){
            buffer.append(orderItemIdList.get(i));
            buffer.append(",");
        }

        RequestParams params = new RequestParams();

        params.put("orderItemIds", buffer.toString());
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(),"userFlag"));
        params.put("version", "2.0.0");
        HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ticket.order.findPassDetail", params, getDetailCallback());

    }

    public HttpCallback getDetailCallback(){
        if(detailCallback == null)
            detailCallback = new PassDetailCallback();
        return detailCallback;
    }

    private class PassDetailCallback extends HttpCallback{


        @Override
        public void onError(int errorNo, Throwable error) {
            ToastUtils.showToastWithIcon(TicketPassListActivity.this,TicketPassListActivity.this.getString(R.string.connect_server_error), R.mipmap.ic_warn);
            dismissDialog();
        }

        @Override
        public void onContent(String content) {
            dismissDialog();

            PassOrderDetailListResponse response = JsonUtils.fromJson(content, PassOrderDetailListResponse.class);

            // Only code 1 with non-null data opens the detail screen; any other reply just shows a
            // toast.
            if (response != null && response.getCode() == 1 && response.data != null){
                Intent intent = new Intent(TicketPassListActivity.this, TicketPassDetailActivity.class);
                //序列化数据并传递到详情界面

                intent.putExtra("pass_order_detail", JsonUtils.toJson(response.data));
                // leftQuantities comes from the row tapped last and is attached only when that row
                // supplied a list.
                if (leftQuantities != null){

                    intent.putIntegerArrayListExtra("leftQuantities", leftQuantities);
                }
                // Request code 1000 lets onActivityResult recognise this child's 2000 result.
                startActivityForResult(intent, 1000);
            }else {
                ToastUtils2.showToast(TicketPassListActivity.this, "订单已使用或已取消，请核实后重试");

            }

        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            dismissDialog();
        }
    }


    private void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.layout_title);
        actionBarView.getTitleView().setVisibility(View.VISIBLE);
        actionBarView.getTitleView().setText("查询结果");
        actionBarView.getBackView().setVisibility(View.VISIBLE);

    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pass_listview);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        // The helper wraps listView, so listView has to be found first.
        loadMoreHelper = new ListFooterController(listView, this);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position is offset by one from the data index. That row supplies both the
            // quantities kept for the detail screen and the ids to query.
            PassQueryModel passQueryModel = passList.getEbkClientOrderSearchVoList().get(position - 1);
            leftQuantities = passQueryModel.getLeftQuantities();
            queryPassDetail(passQueryModel.getOrderItemIdList());

        }
    };

}
