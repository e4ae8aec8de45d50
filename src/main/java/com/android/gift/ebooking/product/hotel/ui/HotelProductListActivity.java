/*
 * Lists hotel products page by page, filtered by a keyword typed into the search box, and opens
 * the goods list of a tapped product. Every load goes through loadProducts. A refresh captures the
 * current keyword and restarts at page 1, while load-more raises pageIndex and reuses the keyword
 * captured at the last refresh. Results come back through onProductsRefreshed and onProductsLoaded
 * on success, onProductError for a message and onProductFailure for a throwable. Both error paths
 * hide the list and show the loading view, whose retry runs a fresh refresh.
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
import android.widget.EditText;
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
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView;
import com.android.gift.ebooking.view.SimpleTextWatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.List;

public class HotelProductListActivity extends BaseActivity implements TextView.OnEditorActionListener,
        View.OnClickListener, PullToRefreshRecyclerView.LoadDataListener, HotelProductListView {

    private ActionBarView actionBar;
    private SearchView searchView;
    private EditText keywordInput;
    private TextView searchButton;
    private LoadingView loadingView;
    private PullToRefreshRecyclerView refreshView;
    private ProductAdapter productAdapter;
    private HotelProductListPresenter presenter;

    /**
     * The keyword sent with every page request. It is set only on refresh, so text typed after a
     * search has no effect on load-more until the next search or pull.
     */
    private String keyword;
    /**
     * 1-based page number: reset to 1 on refresh and raised by one per load-more, so two
     * load-mores after a refresh request pages 2 and 3.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hotel_product_list);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg));
        this.findViews();
        this.initViews();
    }

    private void findViews() {
        this.actionBar = (ActionBarView) this.findViewById(R.id.actionBar);
        this.searchButton = (TextView) this.findViewById(R.id.tvSearch);
        this.searchView = (SearchView) this.findViewById(R.id.searchView);
        this.keywordInput = this.searchView.getEditText();
        this.loadingView = (LoadingView) this.findViewById(R.id.loadingView);
        this.refreshView = (PullToRefreshRecyclerView) this.findViewById(R.id.recyclerView);
    }

    private void initViews() {
        this.actionBar.getTitleView().setText("酒店产品管理");
        this.actionBar.showBackButton();

        this.searchView.setHint("请输入产品名称");

        this.keywordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty and disables the button; the keyboard
                // search action in onEditorAction is not gated by this check.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchButton.setEnabled(false);
                } else {
                    searchButton.setEnabled(true);
                }
            }
        });
        // Gives the keyboard a search key, whose action id onEditorAction matches to start a
        // refresh.
        this.keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.keywordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.keywordInput.setOnEditorActionListener(this);
        this.searchButton.setOnClickListener(this);

        // Only pull-from-start refresh is configured; load-more reaches this class through the
        // LoadDataListener onLoadMore callback instead.
        this.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.refreshView.setOnLoadListener(this);
        this.productAdapter = new ProductAdapter(this);
        this.refreshView.getRefreshableView().setAdapter(this.productAdapter);
        this.productAdapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter, ViewHolder holder, int position) {
                HotelProductListResponse.EBKHotelProductVO vo = productAdapter.getItem(position);
                Intent intent = new Intent(HotelProductListActivity.this, HotelGoodsListActivity.class);
                intent.putExtra("productId", vo.productId);
                intent.putExtra("productName", vo.productName);
                // auditStatus is passed along so the goods screen can forward it with each goods
                // record it opens.
                intent.putExtra("auditStatus", vo.auditStatus);
                startActivity(intent);
            }
        });

        this.loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry behaves like a new search: it rereads the keyword box and starts again
                // from page 1.
                showCancelableDialog(true);
                loadProducts(true);
            }
        });

        this.presenter = new HotelProductListPresenter(this, this);
        // The first load is a refresh, so it reads whatever is in the keyword box and requests
        // page 1.
        this.showCancelableDialog(true);
        this.loadProducts(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSearch) {
            this.showCancelableDialog(true);
            this.loadProducts(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.showCancelableDialog(true);
            this.loadProducts(true);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadMore() {
        this.loadProducts(false);
    }

    @Override
    public void onRefresh() {
        this.loadProducts(true);
    }

    private void loadProducts(boolean isRefresh) {
        // The keyboard is hidden for every load, including pull-to-refresh and load-more.
        this.hideKeyboard();
        // With no network the request is skipped and the failure path runs at once, hiding the
        // list; keyword and pageIndex stay as they were.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.onProductFailure(new Throwable("未连接到网络，请检查网络设置"));
        } else {
            if (isRefresh) {
                this.keyword = this.keywordInput.getText().toString().trim();
                this.pageIndex = 1;
            } else {
                // pageIndex is raised before the request and not rolled back if that page fails,
                // so a later load-more asks for the next page after it.
                this.pageIndex++;
            }
            this.presenter.loadProducts(this.keyword, this.pageIndex);
        }
    }

    @Override
    public void onProductsLoaded(List<HotelProductListResponse.EBKHotelProductVO> data, boolean hasNextPage) {
        // loadMoreComplete runs even when data is null, so the footer always stops loading. The
        // end-of-list flag changes only when data arrives.
        this.refreshView.loadMoreComplete();
        if (data != null) {
            // addData appends to the rows already shown, so pages accumulate in the order they
            // return.
            this.productAdapter.addData(data);
            this.refreshView.getRefreshableView().setNoMore(!hasNextPage);
        }
    }

    @Override
    public void onProductError(String msg) {
        this.dismissDialog();
        // Hiding the list leaves the loading view as the visible content, and the mode is set back
        // to pull-from-start as in initViews.
        this.refreshView.setVisibility(View.GONE);
        this.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.loadingView.showMessage(msg);
    }

    @Override
    public void onProductsRefreshed(List<HotelProductListResponse.EBKHotelProductVO> data, boolean hasNextPage) {
        this.dismissDialog();
        this.refreshView.onRefreshComplete();
        // An empty first page is shown as a not-found message instead of an empty list.
        if (data == null || data.isEmpty()) {
            this.onProductError("没找到相应的产品，请核对信息后重试");
        } else {
            this.loadingView.hideLoading();
            this.refreshView.setVisibility(View.VISIBLE);
            // replaceData drops all earlier pages, so results for a new keyword never mix with old
            // ones.
            this.productAdapter.replaceData(data);
            // setNoMore takes the negation: hasNextPage false marks the end of the list and stops
            // further load-more.
            this.refreshView.getRefreshableView().setNoMore(!hasNextPage);
        }
    }

    @Override
    public void onProductFailure(Throwable t) {
        this.dismissDialog();
        this.refreshView.setVisibility(View.GONE);
        this.refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Same layout change as the message path, but the loading view shows the throwable, such
        // as the no-network one built in loadProducts.
        this.loadingView.showError(t);
    }

}
