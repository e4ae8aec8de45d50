/*
 * Searches hotel products by keyword and shows them in a list with pull-to-refresh and paging. The
 * action-bar button, the keyboard search key, the error view's retry and a pull gesture all call
 * searchProducts, which passes a keyword and page number to the presenter. The presenter answers
 * through onProductsRefreshed for a first page, which replaces the list, or onProductsLoaded for
 * later pages, which appends to it. Errors go to onProductError or onProductFailure, which hide
 * the list and show the loading view's error. pageNumber and searchedKeyword carry the paging
 * state between calls, and setupViews must run after bindViews because it uses the views that
 * bindViews finds.
 */
package com.android.gift.ebooking.product.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.presenter.hotel.HotelProductListPresenter;
import com.android.gift.ebooking.product.hotel.adapter.ProductAdapter;
import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.List;

/**
 * 酒店商品搜索
 */
@Deprecated
public class ProductSearchActivity extends BaseActivity implements View.OnClickListener, HotelProductListView, TextView.OnEditorActionListener {
    private ActionBarView actionBarView;
    private SearchView searchView;
    private LoadingView loadingView;
    private PullToRefreshRecyclerView productList;
    private ProductAdapter adapter;

    private HotelProductListPresenter presenter;

    /**
     * Page last requested. A refresh resets it to 1 and each load-more raises it before asking, so
     * the first load-more after a search asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * The keyword the last refresh searched for; load-more asks for further pages of it.
     */
    private String searchedKeyword;

    /**
     * A pull-down starts a fresh search from page 1, while reaching the list's end asks for the
     * next page of the same search.
     */
    private PullToRefreshRecyclerView.LoadDataListener loadDataListener = new PullToRefreshRecyclerView.LoadDataListener() {
        @Override public void onRefresh() {
            searchProducts(true);
        }

        @Override public void onLoadMore() {
            searchProducts(false);
        }
    };

    /**
     * 搜索商品
     *
     * @param pull 是否是下拉刷新
     */
    private void searchProducts(boolean pull) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(this)) {
            String keyword = searchView.getKeyword();
            // With an empty keyword no request is made, so no presenter callback will come. The
            // dialog and both the refresh and load-more indicators are stopped here to keep them
            // from spinning.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast(this, "请输入搜索内容");
                dismissDialog();
                productList.onRefreshComplete();
                productList.loadMoreComplete();
            } else {
                // Load-more sends searchedKeyword rather than the current text. Editing the box
                // without searching again therefore cannot mix results for two keywords in one
                // list.
                if (pull) {
                    pageNumber = 1;
                    searchedKeyword = keyword;
                } else {
                    pageNumber++;
                }
                presenter.loadProducts(searchedKeyword, pageNumber);
            }
        } else {
            // Having no network is handled like a failed request: the list is hidden and the
            // loading view shows the message.
            onProductFailure(new Throwable("未连接到网络，请检查网络设置"));
        }
    }

    private void setupViews() {
        actionBarView.showSearchView();
        actionBarView.getRightButton().setText("搜索");
        actionBarView.getRightButton().setOnClickListener(this);

        searchView = actionBarView.getSearchView();
        searchView.setHint("请输入产品名称");
        searchView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.getEditText().setOnEditorActionListener(this);

        // Only pull from the top is enabled here. Paging is driven by the listener's onLoadMore,
        // not by a pull from the end.
        productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        productList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        productList.setOnLoadListener(loadDataListener);

        // The adapter is assigned to the field inline. The click callback below reads items
        // through this field, not through its own adapter parameter.
        productList.getRefreshableView().setAdapter(adapter = new ProductAdapter(this));
        adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter, ViewHolder holder, int position) {
                HotelProductListResponse.EBKHotelProductVO productVO = ProductSearchActivity.this.adapter.getItem(position);
                Intent intent = new Intent(ProductSearchActivity.this, HotelGoodsListActivity.class);
                intent.putExtra("productId", productVO.productId);
                intent.putExtra("productName", productVO.productName);
                intent.putExtra("auditStatus", productVO.auditStatus);
                startActivity(intent);
            }
        });

        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry runs the same path as a new search, from page 1 with the keyword now in
                // the box.
                showCancelableDialog(true);
                searchProducts(true);
            }
        });

        // The presenter is created last and receives this activity as its view, so results come
        // back through the HotelProductListView methods below.
        presenter = new HotelProductListPresenter(this, this);
    }

    private void bindViews() {
        actionBarView = (ActionBarView) findViewById(R.id.ebk_action_bar);
        loadingView = (LoadingView) findViewById(R.id.ebk_loading);
        productList = (PullToRefreshRecyclerView) findViewById(R.id.ebk_product_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_product_search);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue));
        bindViews();
        setupViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_action) {
            showCancelableDialog(true);
            searchProducts(true);
        }
    }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            showCancelableDialog(true);
            searchProducts(true);
            return true;
        }
        return false;
    }

    @Override
    public void onProductsLoaded(List<HotelProductListResponse.EBKHotelProductVO> data, boolean hasNext) {
        // Only the load-more indicator is cleared. A null page leaves the list and its no-more
        // flag unchanged.
        productList.loadMoreComplete();
        if (null != data) {
            adapter.addData(data);
            // With hasNext false the list is marked as having no more items, so further load-more
            // requests stop.
            productList.getRefreshableView().setNoMore(!hasNext);
        }
    }

    @Override
    public void onProductError(String msg) {
        dismissDialog();
        productList.setVisibility(View.GONE);
        // The mode is reset to pull from the top so the user can pull again to retry a search
        // after an error.
        productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showErrorMessage(msg);
    }

    @Override
    public void onProductFailure(Throwable error) {
        dismissDialog();
        productList.onRefreshComplete();
        productList.loadMoreComplete();
        productList.setVisibility(View.GONE);
        productList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showError(error);
    }

    @Override
    public void onProductsRefreshed(List<HotelProductListResponse.EBKHotelProductVO> data, boolean hasNext) {
        dismissDialog();
        productList.onRefreshComplete();
        // A null or empty first page is treated as an error. This shows a "not found" message in
        // place of an empty list.
        if (null != data && !data.isEmpty()) {
            loadingView.hide();
            productList.setVisibility(View.VISIBLE);
            adapter.replaceData(data);
            productList.getRefreshableView().setNoMore(!hasNext);
        } else {
            onProductError("没找到相应的产品，请核对信息后重试");
        }
    }
}
