/*
 * Lists price-change audit records page by page, filtered by one search field, and lets the user
 * open a record or cancel its audit. reloadList drives searches, refreshes, retries and load-more:
 * it copies the search text into checkId, productId or productName by the chosen type, then resets
 * or advances page. loadList then sends the GET, and its callback replaces the adapter on page 1,
 * appends later pages and sets the no-more flag. On failure, showError and showErrorMessage step
 * page back, hide the list and show the loading view. Cancelling an audit posts the check id and,
 * on success, reloads from page 1.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.adapter.AuditLoggingAdapter;
import com.android.gift.ebooking.product.route.bean.AuditLoggingListResponse;
import com.android.gift.ebooking.product.route.bean.EbkPriceChangeCkAppVO;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.ChoicePopup;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView2;
import com.android.gift.ebooking.view.adapter.BaseRVAdapter;
import com.android.gift.ebooking.view.dialog.MessageDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.alsaria.networksdk.RequestParams;

import java.util.List;

public class AuditLoggingActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private SearchView2 searchView;
    private EditText searchInput;
    private ActionBarView actionBar;
    /**
     * Order matters: reloadList maps index 0 to checkId, 1 to productId and any other index to
     * productName, and showSearchTypeDialog matches these exact strings to pick the input type.
     */
    private String[] searchTypes = new String[]{"变更编号", "产品编号", "产品名称"};
    /**
     * Starts at 0, matching the initial label and the numeric change-id hint.
     */
    private int searchTypeIndex;
    private PullToRefreshRecyclerView listView;
    private AuditLoggingAdapter adapter;
    private LoadingView loadingView;
    /**
     * 1-based number of the last requested page; reloadList resets or advances it, and the error
     * handlers step it back after a failed later page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * After a reset only one of these three holds the search text and the others are empty
     * strings; before the first reset all three are null.
     */
    private String checkId;
    private String productId;
    private String productName;
    private int itemSpacing;
    private View retryView;


    private void loadList() {
        HttpCallback httpCallback = new HttpCallback(false) {

            @Override
            public void onError(int errorNo, Throwable ex) {
                showError(ex);
            }

            @Override
            public void onContent(String jsonResult) {
                AuditLoggingListResponse response = JsonUtils.fromJson(jsonResult, AuditLoggingListResponse.class);
                // The progress dialog and the pull-to-refresh indicator are closed for every
                // parsed reply, whatever its outcome.
                dismissDialog();
                listView.onRefreshComplete();
                if (response != null && response.getCode() == 1 && response.data != null
                        && response.data.ebkPriceChangeCkAppVOS != null
                        && (response.data.ebkPriceChangeCkAppVOS.size() > 0 || page != 1)) {
                    List<EbkPriceChangeCkAppVO> priceChangeCks = response.data.ebkPriceChangeCkAppVOS;
                    loadingView.hide();
                    listView.setVisibility(View.VISIBLE);
                    // Page 1 replaces the adapter contents. Later pages, an empty one included,
                    // are appended, and the load-more footer is finished first.
                    if (page == 1) {
                        adapter.setItems(priceChangeCks);
                    } else {
                        listView.loadMoreComplete();
                        adapter.addItems(priceChangeCks);
                    }
                    // A short page marks the end: with pageSize 10, a page of 4 items sets
                    // no-more, while a full page of 10 keeps load-more active.
                    listView.getRefreshableView().setNoMore(priceChangeCks.size() < pageSize);
                } else {
                    // An empty first page also lands here. showErrorMessage then steps page back
                    // and hides the list.
                    showErrorMessage(response != null ? response.getMessage() : "数据查询失败");
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(this, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(this, "userFlag"));
        params.put("ckId", checkId);
        params.put("productId", productId);
        params.put("productName", productName);
        params.put("page", page);
        params.put("pageSize", pageSize);

        HttpApi.get(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.getTimePriceCkList", params, httpCallback);
    }

    public void initViews() {
        actionBar = findViewById(R.id.ab_bar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setText("审核记录");
        searchView = findViewById(R.id.top_search_bar);
        searchView.getSearchTypeLayout().setVisibility(View.VISIBLE);
        searchView.setSearchTypeText(searchTypes[0]);
        searchView.getSearchTypeButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchTypeDialog(v);
            }
        });
        searchInput = searchView.getEditText();
        // The keyboard's search key reaches onEditorAction, which starts a new search from page 1.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setOnEditorActionListener(this);
        searchInput.setHint("请输入变更编号");

        listView = findViewById(R.id.rv_list);
        retryView = findViewById(R.id.ll_retry);
        loadingView = findViewById(R.id.lv_loading);
        // Both retry paths show a cancelable progress dialog and then search again from page 1
        // with the current text.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelableDialog(true);
                reloadList(true);
            }
        });
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                showCancelableDialog(true);
                reloadList(true);
            }
        });


        itemSpacing = DensityUtils.dp2px(this, 10);
        listView.getRefreshableView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                int itemPosition = parent.getChildLayoutPosition(view);
                // Only items after the first get the top gap, so the cards are separated without a
                // gap above the first one.
                if (itemPosition != 0) {
                    rect.top = itemSpacing;
                }
            }
        });
        listView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        listView.setOnLoadListener(new PullToRefreshRecyclerView.LoadDataListener() {

            // Pull-down starts again from page 1; reaching the end asks for the next page with the
            // same filter.
            @Override
            public void onRefresh() {
                reloadList(true);
            }

            @Override
            public void onLoadMore() {
                reloadList(false);
            }
        });

        listView.getRefreshableView().setAdapter(adapter = new AuditLoggingAdapter(this));
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                EbkPriceChangeCkAppVO priceChange = adapter.getItem(position);
                Intent intent = new Intent(AuditLoggingActivity.this, AuditDetailActivity.class);
                // Ids are passed as strings by concatenation, so a null id arrives as the text
                // "null".
                intent.putExtra("productId", "" + priceChange.getProductId());
                intent.putExtra("productName", priceChange.getProductName());
                intent.putExtra("ckId", "" + priceChange.getPriceChangeCkId());
                startActivity(intent);
            }
        });

        // Handles the adapter's cancel control: it asks for confirmation, then cancels the audit
        // whose id is the clicked view's tag.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog.Builder builder = new MessageDialog.Builder(AuditLoggingActivity.this);
                builder.setCancelText("取消");
                builder.setConfirmText("确定");
                builder.setMessage("您确定取消审核吗？");
                builder.setCancelListener(new MessageDialog.CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
                builder.setConfirmListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The tag must be a Long check id; a tag of any other type throws
                        // ClassCastException here.
                        cancelAudit((Long) view.getTag());
                    }
                });
                builder.setCancelable(true);
                builder.build().show();
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.main_yellow);
        setContentView(R.layout.v_price_audit_logging);
        initViews();
        // Calls loadList directly rather than reloadList, so there is no network check and the
        // first request sends null filters.
        showCancelableDialog(true);
        loadList();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action is handled; returning false leaves the event unconsumed, so the
        // editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            reloadList(true);
        }
        return false;
    }

    /**
     * Choosing a type only relabels the button, switches the keyboard type and clears the text;
     * the new filter is applied at the next search.
     */
    private void showSearchTypeDialog(View view) {
        ChoicePopup searchTypePopup = new ChoicePopup(this, searchTypes, searchTypeIndex);
        searchTypePopup.setOnChoiceListener(new ChoicePopup.OnChoiceListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onChoose(int which) {
                searchTypeIndex = which;
                searchView.setSearchTypeText(searchTypes[which]);
                if ("变更编号".equals(searchTypes[which])) {
                    searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchInput.setHint("请输入变更编号");
                } else if ("产品编号".equals(searchTypes[which])) {
                    searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchInput.setHint("请输入产品编号");
                } else if ("产品名称".equals(searchTypes[which])) {
                    searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchInput.setHint("请输入产品名称");
                }
                searchInput.setText("");
            }
        });
        searchTypePopup.showBelow(view, DensityUtils.dp2px(this, -18), DensityUtils.dp2px(this, 8));
    }

    /**
     * With reset true the filter is rebuilt from the current text and page goes back to 1; with
     * false the filter is kept and the next page is requested. Without a network no request is
     * sent and the error view is shown.
     */
    private void reloadList(boolean reset) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (reset) {
                checkId = "";
                productId = "";
                productName = "";
                // Example: with "产品编号" chosen (index 1) and the text " 123 ", productId becomes
                // "123" while checkId and productName are sent as empty strings.
                if (searchTypeIndex == 0) {
                    checkId = searchInput.getText().toString().trim();
                } else if (searchTypeIndex == 1) {
                    productId = searchInput.getText().toString().trim();
                } else {
                    productName = searchInput.getText().toString().trim();
                }
                page = 1;
            } else {
                page++;
            }
            loadList();
        } else {
            showError(new Throwable("未连接到网络，请检查网络设置"));
        }
    }

    /**
     * On success the dialog stays open, because reloadList(true) starts a list load whose callback
     * closes it; on failure the dialog is closed here.
     */
    private void cancelAudit(Long ckId) {
        showCancelableDialog(true);
        HttpCallback httpCallback = new HttpCallback(false) {

            @Override
            public void onError(int errorNo, Throwable ex) {
                dismissDialog();
                ToastUtils.showToastWithIcon(AuditLoggingActivity.this, "取消审核失败", R.drawable.toast_fault);
            }

            @Override
            public void onContent(String jsonResult) {
                BaseModel response = JsonUtils.fromJson(jsonResult, BaseModel.class);
                if (response != null && response.getCode() == 1) {
                    ToastUtils.showToastWithIcon(AuditLoggingActivity.this, "取消审核成功", R.drawable.toast_fault);
                    // The reload uses the text currently in the search box, which may differ from
                    // the text behind the list on screen.
                    reloadList(true);
                } else {
                    dismissDialog();
                    ToastUtils.showToastWithIcon(AuditLoggingActivity.this, "取消审核失败", R.drawable.toast_fault);
                }
            }
        };
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(this, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(this, "userFlag"));
        params.put("ckId", ckId.longValue());

        HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.cancelTimePriceCk", params, httpCallback);
    }

    /**
     * Stepping back makes the next load-more request the failed page again: a failed page 3 leaves
     * page at 2, so the next load-more asks for 3.
     */
    public void showError(Throwable throwable) {
        if (page != 1) {
            page--;
        }
        dismissDialog();
        listView.setVisibility(View.GONE);
        // Limits the list to pulling from the start, so only a pull-down refresh is offered while
        // the error is shown.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showError(throwable);
    }

    public void showErrorMessage(String message) {
        if (page != 1) {
            page--;
        }
        dismissDialog();
        listView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showMessage(message);
    }

}
