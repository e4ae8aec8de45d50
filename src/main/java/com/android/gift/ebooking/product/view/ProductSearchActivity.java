/*
 * Searches hotel products by name and shows the matches in a paged pull-to-refresh list. The
 * keyboard search key, the action-bar action view and the loading view's retry each show a
 * cancelable dialog and start a fresh search, while pull gestures refresh or fetch the next page
 * without a dialog. searchProducts keeps the page number and searched keyword and passes them to
 * the presenter, which answers through the HotelProductListView callbacks: a first page replaces
 * the adapter's data, later pages append to it, and empty results or failures hide the list behind
 * the loading view.
 */
package com.android.gift.ebooking.product.view;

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
import com.android.gift.ebooking.product.hotel.adapter.ProductAdapter;
import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;
import com.android.gift.ebooking.presenter.hotel.HotelProductListPresenter;
import com.android.gift.ebooking.product.hotel.ui.HotelProductListView;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.List;

public class ProductSearchActivity extends BaseActivity
    implements View.OnClickListener, TextView.OnEditorActionListener, HotelProductListView {

  private ActionBarView actionBar;
  private SearchView searchView;
  private LoadingView loadingView;
  private PullToRefreshRecyclerView refreshLayout;

  private HotelProductListPresenter searchPresenter;
  ProductAdapter productAdapter;

  /**
   * Page the next request asks for; reset to 1 on each refresh and raised by one before each
   * load-more request.
   */
  private int pageIndex = 1;
  /**
   * The name the last refresh searched for; load-more asks for further pages of it.
   */
  private String keyword;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_search);

    StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.product_colorPrimary));

    // Views must be bound first, since setupViews dereferences actionBar, loadingView and
    // refreshLayout.
    bindViews();
    setupViews();
  }

  private void setupViews() {
    actionBar.showSearchView();

    actionBar.getActionView().setText("搜索");
    actionBar.getActionView().setOnClickListener(this);

    searchView = actionBar.getSearchView();
    searchView.setHint("请输入产品名称");

    EditText inputView = searchView.getEditText();
    inputView.setInputType(InputType.TYPE_CLASS_TEXT);
    inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    // The IME search key is routed to onEditorAction.
    inputView.setOnEditorActionListener(this);

    // 分页
    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    refreshLayout.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
    refreshLayout.setOnLoadListener(loadDataListener);

    refreshLayout.getRefreshableView()
        .setAdapter(productAdapter = new ProductAdapter(ProductSearchActivity.this));
    // A tap passes the product's id, name and audit status to HotelGoodsListActivity.
    productAdapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
      @Override public void onItemClick(CommonAdapter adapter, ViewHolder view, int position) {
        HotelProductListResponse.EBKHotelProductVO productVO =
            productAdapter.getItem(position);
        Intent intent = new Intent(ProductSearchActivity.this, HotelGoodsListActivity.class);
        intent.putExtra("productId", productVO.productId);
        intent.putExtra("productName", productVO.productName);
        intent.putExtra("auditStatus", productVO.auditStatus);
        startActivity(intent);
      }
    });

    loadingView.setRetryListener(new LoadingView.RetryListener() {
      @Override public void onRetry() {
        showCancelableDialog(true);
        searchProducts(true);
      }
    });

    // The activity itself is given as both constructor arguments, so presenter results arrive at
    // the callbacks below.
    searchPresenter = new HotelProductListPresenter(this, this);
  }

  private void bindViews() {
    actionBar = (ActionBarView) findViewById(R.id.actionbar_product_search);
    loadingView = (LoadingView) findViewById(R.id.loading_view_product_search);
    refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.prl_product_search);
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the search action is consumed; returning false for any other action leaves it to
    // default handling.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      showCancelableDialog(true);
      searchProducts(true);
      return true;
    }
    return false;
  }

  @Override public void onClick(View v) {
    // Clicks from any view other than tv_action do nothing.
    switch (v.getId()) {
      case R.id.tv_action:
        showCancelableDialog(true);
        searchProducts(true);
        break;
    }
  }

  /**
   * Pull-to-refresh restarts at page 1 with the current text; load-more asks for the next page of
   * the stored keyword.
   */
  private PullToRefreshRecyclerView.LoadDataListener loadDataListener =
      new PullToRefreshRecyclerView.LoadDataListener() {

        @Override public void onRefresh() {
          searchProducts(true);
        }

        @Override public void onLoadMore() {
          searchProducts(false);
        }
      };

  private void searchProducts(boolean refresh) {
    // An empty box ends both the refresh and load-more indicators, because either gesture may have
    // started this call.
    hideKeyboard();

    if (!NetworkUtils.isConnected(this)) {
      onProductFailure(new Throwable("未连接到网络，请检查网络设置"));
      return;
    }

    String productName = searchView.getKeyword();
    if (TextUtils.isEmpty(productName)) {
      ToastUtils.showToast(this, "请输入搜索内容");
      dismissDialog();
      refreshLayout.onRefreshComplete();
      refreshLayout.loadMoreComplete();
      return;
    }

    // Example: a refresh for "A" sets page 1, and two load-mores then request "A" at pages 2 and
    // 3, even if the box now holds other text. The box must still be non-empty, though, or
    // load-more stops at the toast.
    if (refresh) {
      pageIndex = 1;
      keyword = productName;
    } else {
      pageIndex++;
    }

    searchPresenter.loadProducts(keyword, pageIndex);
  }

  @Override public void onProductsRefreshed(List<HotelProductListResponse.EBKHotelProductVO> productList,
      boolean hasMore) {

    dismissDialog();
    refreshLayout.onRefreshComplete();

    // An empty first page is treated as an error, so the list is hidden and the loading view shows
    // the message instead of a blank list.
    if (productList == null || productList.isEmpty()) {
      onProductError("没找到相应的产品，请核对信息后重试");
      return;
    }

    loadingView.hide();
    refreshLayout.setVisibility(View.VISIBLE);

    productAdapter.replaceData(productList);
    // hasMore false marks the list as having no further pages.
    refreshLayout.getRefreshableView().setNoMore(!hasMore);
  }

  @Override public void onProductsLoaded(List<HotelProductListResponse.EBKHotelProductVO> lists,
      boolean hasMore) {
    refreshLayout.loadMoreComplete();

    // A null page leaves the adapter and the no-more flag as they were.
    if (lists != null) {
      productAdapter.addData(lists);
      refreshLayout.getRefreshableView().setNoMore(!hasMore);
    }
  }

  @Override public void onProductError(String message) {
    dismissDialog();
    refreshLayout.setVisibility(View.GONE);
    // Pull mode is reset to start-only each time the list is hidden.
    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    loadingView.showMessage(message);
  }

  @Override public void onProductFailure(Throwable e) {
    dismissDialog();
    // Both indicators are ended because a failure may follow either a refresh or a load-more.
    refreshLayout.onRefreshComplete();
    refreshLayout.loadMoreComplete();
    refreshLayout.setVisibility(View.GONE);
    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    loadingView.showError(e);
  }
}
