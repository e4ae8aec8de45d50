/*
 * Shows a paged, pull-to-refresh list of route products, filtered by route type, search text and
 * two check filters, and fetched through RouteProductListPresenterImpl. onCreate reads the route
 * type from the intent, binds and wires the views, then starts the first refresh. Filter changes,
 * search actions, retries and pull-downs all call loadData(true), which copies the filters into
 * fields and resets the page to 1. Load-more calls loadData(false), which reuses those fields with
 * the next page. The presenter answers through onProductsRefreshed, onProductsLoaded or onError,
 * and these switch between the list and the loading view.
 */
package com.android.gift.ebooking.product.route.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.AuditLoggingActivity;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.product.route.contract.RouteProductListView;
import com.android.gift.ebooking.popup.SelectPopup;
import com.android.gift.ebooking.product.route.presenter.RouteProductListPresenterImpl;
import com.android.gift.ebooking.product.route.adapter.RouteProductAdapter;
import com.android.gift.ebooking.product.route.bean.RouteProductListResponse;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.ProductType;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.ChoicePopup;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView2;
import com.android.gift.ebooking.view.adapter.BaseRVAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.List;

public class RouteProductListActivity extends BaseActivity implements RouteProductListView, TextView.OnEditorActionListener {
    private PullToRefreshRecyclerView listView;
    private RouteProductListPresenterImpl presenter;
    private RouteProductAdapter adapter;
    /**
     * Reset to 1 on each refresh and increased by one for each load-more request.
     */
    private int pageIndex = 1;
    /**
     * Filters copied at the last refresh, so load-more pages use the same query even if the search
     * box was edited since.
     */
    private String productCode, routeType, routeSubType, productName;
    private boolean saleOnly;
    private boolean validOnly;

    private ActionBarView actionBar;
    private SearchView2 searchView;
    private EditText searchInput;
    private LoadingView loadingView;
    private CheckedTextView validCheck;
    private CheckedTextView saleCheck;
    /**
     * Order matters: loadData treats searchTypeIndex 0 as a product code and any other index as a
     * product name.
     */
    private String[] searchTypes = new String[]{"产品编号", "产品名称"};
    /**
     * routeTypeCode and routeSubTypeCode switch on these exact strings, so renaming an entry here
     * without changing those switches makes it map to "".
     */
    private String[] routeTypes = new String[]{"跟团游", "当地游", "机+酒 (自由行)", "景+酒 (自由行)", "交通+服务 (自由行)"};
    private int searchTypeIndex;//0：产品编号；1：产品名称；
    private int routeTypeIndex;//0：跟团游；1：当地游；2：机+酒；3：景+酒；4：交通+服务；
    private View retryView;
    /**
     * Pixel value of 10dp, computed once in setupViews and read by the item decoration for every
     * row.
     */
    private int itemSpacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_product_list);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.default_bg));
        // readIntentArgs must run before setupViews, which sets the title from routeTypeIndex, and
        // bindViews must too, because setupViews uses every bound view.
        readIntentArgs();
        bindViews();
        setupViews();
        showCancelableDialog(true);
        // Must come after setupViews, which creates the presenter and assigns searchInput;
        // loadData uses both.
        loadData(true);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key triggers a refresh, and it is always a full refresh. Returning false
        // leaves the event to default handling.
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                loadData(true);
                break;
        }
        return false;
    }

    private void showSearchTypePopup(View v) {
        ChoicePopup choicePopup = new ChoicePopup(this, searchTypes, searchTypeIndex);
        choicePopup.setOnChoiceListener(new ChoicePopup.OnChoiceListener() {
            @Override
            public void onChoose(int position) {
                searchTypeIndex = position;
                searchView.setTypeText(searchTypes[position]);

                // A name takes free text and a code takes digits only. The box is cleared so text
                // typed for one type is not sent as the other. Choosing a type does not reload;
                // the next refresh reads searchTypeIndex.
                if ("产品名称".equals(searchTypes[position])) {
                    searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchInput.setHint("请输入产品名称");
                } else if ("产品编号".equals(searchTypes[position])) {
                    searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchInput.setHint("请输入产品编号");
                }
                searchInput.setText("");
            }

            @Override
            public void onDismiss() {

            }
        });
        // The offsets are given in dp and converted to pixels for the popup position.
        choicePopup.showBelow(v, DensityUtils.dp2px(this, -18), DensityUtils.dp2px(this, 8));
    }

    private void setupViews() {
        actionBar.initDefault();
        actionBar.getTitleView().setText(routeTypes[routeTypeIndex]);
        actionBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_white, 0);
        actionBar.getTitleView().setCompoundDrawablePadding(DensityUtils.dp2px(this, 4));
        actionBar.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open, and the popup's onDismiss sets it
                // back to down.
                actionBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up_white, 0);
                showRouteTypePopup(actionBar);
            }
        });
        actionBar.getRightView().setText("审核记录");
        actionBar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RouteProductListActivity.this, AuditLoggingActivity.class));
            }
        });

        validCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the state is flipped here;
                // loadData then reads the new isChecked value.
                validCheck.toggle();
                showCancelableDialog(true);
                loadData(true);
            }
        });
        saleCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleCheck.toggle();
                showCancelableDialog(true);
                loadData(true);
            }
        });

        // The initial state must match searchTypeIndex 0: a product-code label, numeric input and
        // the code hint.
        searchView.getTypeLayout().setVisibility(View.VISIBLE);
        searchView.setTypeText("产品编号");
        searchView.getTypeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchTypePopup(v);
            }
        });
        searchInput = searchView.getEditText();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setOnEditorActionListener(this);
        searchInput.setHint("请输入产品编号");

        itemSpacing = DensityUtils.dp2px(this, 10);
        listView.getRefreshableView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first row gets no top offset and every later row gets itemSpacing, so gaps
                // appear only between rows.
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    return;
                }
                outRect.top = itemSpacing;
            }
        });
        listView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        // Pull-down starts a full refresh from page 1; load-more asks for the page after pageIndex
        // using the stored filters.
        listView.setOnLoadListener(new PullToRefreshRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        // adapter is assigned inline so the click listener below can read items from it.
        listView.getRefreshableView().setAdapter(adapter = new RouteProductAdapter(this));
        adapter.setOnItemClickListener(new BaseRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                final RouteProductListResponse.EBKRouteProductVO product = adapter.getItem(position);
                // Only a product whose two flags are both "Y" opens the group screen. cancelFlag
                // "N" is checked first, so a product with both flags "N" shows the invalid
                // message. Any other value, such as null, falls to the last branch and shows the
                // same invalid message.
                if (TextUtils.equals("Y", product.cancelFlag) && TextUtils.equals("Y", product.saleFlag)) {
                    Intent intent = new Intent(RouteProductListActivity.this, RouteGroupActivity.class);
                    Bundle bundle = new Bundle();
                    // routeType is the category code copied at the last refresh, so it matches the
                    // list being shown.
                    bundle.putString(OrderConstants.categoryIdKey, routeType);
                    bundle.putString("productId", product.productId);
                    bundle.putString("productName", product.productName);
                    bundle.putString("bu", product.bu);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else if (TextUtils.equals("N", product.cancelFlag)) {
                    ToastUtils.showToastWithIcon(RouteProductListActivity.this, "产品无效，暂时无法维护团期", R.drawable.icon_popup_failure);
                } else if (TextUtils.equals("N", product.saleFlag)) {
                    ToastUtils.showToastWithIcon(RouteProductListActivity.this, "产品不可售，暂时无法维护团期", R.drawable.icon_popup_failure);
                } else {
                    ToastUtils.showToastWithIcon(RouteProductListActivity.this, "产品无效，暂时无法维护团期", R.drawable.icon_popup_failure);
                }
            }
        });

        // Both retry paths do the same thing as a filter change: a cancelable dialog followed by a
        // full refresh.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelableDialog(true);
                loadData(true);
            }
        });
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                showCancelableDialog(true);
                loadData(true);
            }
        });
        // Created last; any loadData call made before this line would use a null presenter.
        presenter = new RouteProductListPresenterImpl(this, this);
    }

    private void readIntentArgs() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // If the key is missing, the default selects index 0. A bundle that is absent also
            // leaves index 0.
            routeTypeIndex = indexOfRouteType(bundle.getString(OrderConstants.routeTypeKey, "跟团游"));
        }
    }

    private void bindViews() {
        actionBar = (ActionBarView) findViewById(R.id.ab_actionBar);
        searchView = (SearchView2) findViewById(R.id.sv_search);
        validCheck = (CheckedTextView) findViewById(R.id.ctv_validCheck);
        saleCheck = (CheckedTextView) findViewById(R.id.ctv_saleCheck);
        listView = (PullToRefreshRecyclerView) findViewById(R.id.prv_listView);
        retryView = findViewById(R.id.layout_retry);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    /**
     * Returns the first entry that contains the text, not only exact matches. For example, "自由行"
     * gives index 2, the first free-travel entry. Text that matches nothing gives 0.
     */
    private int indexOfRouteType(String routeType) {
        for (int i = 0; i < routeTypes.length; i++) {
            if (routeTypes[i].contains(routeType)) {
                return i;
            }
        }
        return 0;
    }

    private String routeTypeCode(int index) {
        // All three free-travel entries map to the same Route_Freedom id; routeSubTypeCode tells
        // them apart. The "" + int concatenation turns the id into the string the presenter takes.
        switch (routeTypes[index]) {
            case "跟团游":
                return "" + ProductType.Route_Group.getTypeId();
            case "当地游":
                return "" + ProductType.Route_Local.getTypeId();
            case "机+酒 (自由行)":
            case "景+酒 (自由行)":
            case "交通+服务 (自由行)":
                return "" + ProductType.Route_Freedom.getTypeId();
            default:
                return "";
        }
    }

    // Only the free-travel route types carry a sub type
    private String routeSubTypeCode(int index) {
        // For example, index 3 gives the Route_Scene_Hotel id together with Route_Freedom from
        // routeTypeCode. Group and local tours send "".
        switch (routeTypes[index]) {
            case "机+酒 (自由行)":
                return "" + ProductType.Route_Flight_Hotel.getTypeId();
            case "景+酒 (自由行)":
                return "" + ProductType.Route_Scene_Hotel.getTypeId();
            case "交通+服务 (自由行)":
                return "" + ProductType.Route_Traffic_Service.getTypeId();
            default:
                return "";
        }
    }

    @Override
    public void onProductsRefreshed(List<RouteProductListResponse.EBKRouteProductVO> products) {
        dismissDialog();
        // Ends the pull-down animation before either branch. A null or empty result hides the list
        // but leaves the earlier adapter items in place.
        listView.onRefreshComplete();
        if (products == null || products.isEmpty()) {
            showEmptyMessage("没找到相应的产品，请核对信息后重试");
            return;
        }
        loadingView.hide();
        listView.setVisibility(View.VISIBLE);
        adapter.setItems(products);
        // A page shorter than 10 is taken as the last page. For example, 7 items turns load-more
        // off and 10 items keeps it on.
        listView.getRefreshableView().setNoMore(products.size() < 10);
    }

    private void showRouteTypePopup(View v) {
        SelectPopup selectPopup = new SelectPopup(this, routeTypes, routeTypeIndex);
        selectPopup.setListener(new SelectPopup.SelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Choosing the type that is already selected does nothing. Any other choice clears
                // the search text so an old code or name is not applied to the new type.
                if (routeTypeIndex != position) {
                    routeTypeIndex = position;
                    actionBar.getTitleView().setText(routeTypes[position]);
                    searchInput.setText("");
                    showCancelableDialog(true);
                    loadData(true);
                }
            }

            @Override
            public void onDismiss() {
                actionBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_white, 0);
            }
        });
        selectPopup.showAt(v);
    }

    private void loadData(boolean isRefresh) {
        // The keyboard is hidden first, because this runs from the search key as well as from
        // taps.
        hideKeyboard();
        // When offline, no request is sent and onError shows the message. The page index and
        // stored filters stay unchanged.
        if (NetworkUtils.isConnected(this)) {
            if (isRefresh) {
                productCode = "";
                routeType = routeTypeCode(routeTypeIndex);
                routeSubType = routeSubTypeCode(routeTypeIndex);
                productName = "";
                // Exactly one of productCode and productName can be non-empty, chosen by the
                // search type. The other is sent as "".
                if (searchTypeIndex == 0) {
                    productCode = searchInput.getText().toString().trim();
                } else {
                    productName = searchInput.getText().toString().trim();
                }
                saleOnly = saleCheck.isChecked();
                validOnly = validCheck.isChecked();
                pageIndex = 1;
            } else {
                // Load-more changes only the page and reuses the filters stored by the last
                // refresh.
                pageIndex++;
            }
            presenter.loadProductList(productCode, routeType, routeSubType, productName, saleOnly, validOnly, pageIndex);
        } else {
            onError(new Throwable("未连接到网络，请检查网络设置"));
        }
    }

    @Override
    public void onProductsLoaded(List<RouteProductListResponse.EBKRouteProductVO> products) {
        // Stops the load-more indicator first. A null page is treated as the end of the list, and
        // a page shorter than 10 also ends paging.
        listView.loadMoreComplete();
        if (products != null) {
            adapter.addItems(products);
            listView.getRefreshableView().setNoMore(products.size() < 10);
        } else {
            listView.getRefreshableView().setNoMore(true);
        }
    }

    public void showEmptyMessage(String msg) {
        dismissDialog();
        listView.setVisibility(View.GONE);
        // Limits the list to pull-down refresh while the empty message is shown.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showEmpty(msg);
    }

    @Override
    public void onError(Throwable e) {
        dismissDialog();
        // Handles failures from both refresh and load-more, and also the offline case. The whole
        // list is hidden behind the error view even if earlier pages had loaded.
        listView.loadMoreComplete();
        listView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingView.showError(e);
    }

}
