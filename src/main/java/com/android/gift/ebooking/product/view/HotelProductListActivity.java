/*
 * Searchable, paged list of hotel products; tapping one opens HotelGoodsListActivity with its id,
 * name and audit status. Every load goes through loadProducts. A refresh (first load, search
 * button, keyboard search key, pull down or retry) captures the trimmed search text and restarts
 * at page 1, while load-more asks for the next page with the keyword kept from the last refresh.
 * HotelProductListPresenter answers with onProductsRefreshed or onProductsLoaded, or with
 * onProductError or onProductFailure, which hide the list and show the message in the LoadingView.
 */
package com.android.gift.ebooking.product.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.product.hotel.adapter.ProductAdapter;
import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;
import com.android.gift.ebooking.presenter.hotel.HotelProductListPresenter;
import com.android.gift.ebooking.product.hotel.ui.HotelProductListView;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView;
import com.android.gift.ebooking.view.SimpleTextWatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.List;

public class HotelProductListActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, HotelProductListView,
        PullToRefreshRecyclerView.LoadDataListener {
    ProductAdapter adapter;
    private ActionBarView actionBar;
    private SearchView searchView;
    private EditText searchInput;
    TextView searchButton;
    private LoadingView loadingView;
    private PullToRefreshRecyclerView listView;
    private HotelProductListPresenter presenter;

    /**
     * Keyword of the latest refresh; load-more reuses it, so later pages match the first page even
     * if the search box has been edited since.
     */
    private String keyword;
    /**
     * Page number last requested. It is reset to 1 on each refresh and incremented before each
     * load-more, so after a refresh and two load-more calls it is 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_products);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.statusBarColor));
        initViews();
        setupViews();
    }

    private void initViews() {
        actionBar = (ActionBarView) findViewById(R.id.abv_actionBar);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchView = (SearchView) findViewById(R.id.sv_productSearch);
        searchInput = searchView.getEditText();
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
        listView = (PullToRefreshRecyclerView) findViewById(R.id.rv_list);
    }

    private void setupViews() {
        actionBar.getTitleView().setText("酒店产品管理");
        actionBar.showBackButton();
        searchView.setHint("请输入产品名称");
        // The search button is enabled only while the trimmed input is non-empty; for example,
        // three spaces leave it disabled. The keyboard search action is not gated by this check.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchButton.setEnabled(false);
                } else {
                    searchButton.setEnabled(true);
                }
            }
        });
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        searchInput.setOnEditorActionListener(this);
        searchButton.setOnClickListener(this);
        // Only the pull-down refresh gesture is enabled here; further pages arrive through the
        // onLoadMore callback instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.setOnLoadListener(this);
        listView.getRefreshableView().setAdapter(adapter = new ProductAdapter(this));
        adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter,
                                    ViewHolder itemView,
                                    int position) {
                HotelProductListResponse.EBKHotelProductVO vo =
                        HotelProductListActivity.this.adapter.getItem(position);
                Intent intent = new Intent(HotelProductListActivity.this,
                        HotelGoodsListActivity.class);
                intent.putExtra("productId", vo.productId);
                intent.putExtra("productName", vo.productName);
                intent.putExtra("auditStatus", vo.auditStatus);
                startActivity(intent);
            }
        });

        // Retry always refreshes from page 1, using whatever text is in the search box at that
        // moment.
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                showCancelableDialog(true);
                loadProducts(true);
            }
        });

        presenter = new HotelProductListPresenter(this, this);
        showCancelableDialog(true);
        loadProducts(true);
    }

    /**
     * Returns true only for the search action, which consumes it; other editor actions fall
     * through to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            showCancelableDialog(true);
            loadProducts(true);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                showCancelableDialog(true);
                loadProducts(true);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard, then checks connectivity before touching keyword or page, so an offline
     * attempt leaves both unchanged and is reported through onProductFailure.
     */
    private void loadProducts(boolean isRefresh) {
        hideKeyboard();
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (isRefresh) {
                keyword = searchInput.getText().toString().trim();
                page = 1;
            } else {
                page++;
            }
            presenter.loadProducts(keyword, page);
        } else {
            // Offline is routed through the same failure path as a request error, so the list is
            // hidden and the LoadingView shows the error.
            onProductFailure(new Throwable("未连接到网络，请检查网络设置"));
        }
    }

    @Override
    public void onRefresh() {
        loadProducts(true);
    }

    @Override
    public void onLoadMore() {
        loadProducts(false);
    }

    /**
     * Refresh result: ends the dialog and the pull animation, then treats a null or empty first
     * page as a not-found message instead of showing an empty list.
     */
    @Override
    public void onProductsRefreshed(List<HotelProductListResponse.EBKHotelProductVO> products,
                             boolean hasNextPage) {
        dismissDialog();
        listView.onRefreshComplete();
        if (products == null || products.isEmpty()) {
            onProductError("没找到相应的产品，请核对信息后重试");
            return;
        }
        loadingView.hide();
        listView.setVisibility(View.VISIBLE);
        adapter.replaceData(products);
        // Marks the end of paging when the server reports no next page.
        listView.getRefreshableView().setNoMore(!hasNextPage);
    }

    /**
     * Load-more result: appends rather than replaces. A null list only ends the loading indicator
     * and leaves the current rows and no-more state as they were. No dialog is dismissed here,
     * because the load-more path never opens one.
     */
    @Override
    public void onProductsLoaded(List<HotelProductListResponse.EBKHotelProductVO> products,
                               boolean hasNextPage) {
        listView.loadMoreComplete();
        if (products != null) {
            adapter.addData(products);
            listView.getRefreshableView().setNoMore(!hasNextPage);
        }
    }

    /**
     * Error and failure both hide the list and reset it to pull-down only, so the LoadingView
     * covers the screen. A later successful refresh makes the list visible again.
     */
    @Override
    public void onProductError(String message) {
        dismissDialog();
        listView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showMessage(message);
    }

    @Override
    public void onProductFailure(Throwable error) {
        dismissDialog();
        listView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showError(error);
    }
}
