/*
 * Shows the goods of one hotel product, named by the productId, productName and auditStatus extras
 * of the launching intent, and opens the room status screen for a tapped goods. onCreate reads the
 * intent, binds the views, then sets up the list and starts the load through
 * HotelGoodsListPresenter, which answers with onGoodsLoaded, onGoodsError or onGoodsFailure. Each
 * of these callbacks dismisses the loading dialog. Success shows the content and replaces the
 * adapter data, while both failure paths hide the content and hand the message or error to the
 * LoadingView, whose retry repeats the same load.
 */
package com.android.gift.ebooking.product.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.product.hotel.adapter.HotelGoodsAdapter;
import com.android.gift.ebooking.product.hotel.bean.HotelGoodsListResponse;
import com.android.gift.ebooking.product.hotel.ui.HotelGoodsListView;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusActivity;
import com.android.gift.ebooking.presenter.hotel.HotelGoodsListPresenter;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;

import java.util.List;

public class HotelGoodsListActivity extends BaseActivity
        implements HotelGoodsListView {
    String productId;
    private String productName;
    private ActionBarView actionBar;
    private TextView productNameView;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private LinearLayout contentLayout;
    String auditStatus;
    HotelGoodsAdapter adapter;
    HotelGoodsListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_products_list);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.statusBarColor));
        // readIntent must run before setupViews, because setupViews displays productName and loads
        // goods for productId.
        readIntent();
        initViews();
        setupViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
        productName = intent.getStringExtra("productName");
        auditStatus = intent.getStringExtra("auditStatus");
    }

    private void initViews() {
        actionBar = (ActionBarView) findViewById(R.id.abv_actionBar);
        productNameView = (TextView) findViewById(R.id.tv_productName);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        loadingView = (LoadingView) findViewById(R.id.lv_loading);
    }

    private void setupViews() {
        actionBar.showBackButton();
        actionBar.getTitleView().setText("酒店商品管理");
        productNameView.setText(productName);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter field is assigned inside this call, so the item callback below can read
        // typed rows from it.
        recyclerView.setAdapter(adapter = new HotelGoodsAdapter(this));
        // presenter is read when the retry fires, not when the listener is created, so its
        // assignment at the end of setupViews is in place for any retry after a load.
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                presenter.loadGoodsList(productId);
                showCancelableDialog(true);
            }
        });
        adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {

            @Override
            public void onItemClick(CommonAdapter adapter,
                                    ViewHolder itemView,
                                    int position) {
                // Uses the activity's typed adapter field rather than the callback's adapter
                // parameter to get the goods entry at the clicked position.
                HotelGoodsListResponse.EBKHotelGoodsVO vo =
                        HotelGoodsListActivity.this.adapter.getItem(position);
                Intent intent = new Intent(HotelGoodsListActivity.this,
                        RoomStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", vo.suppGoodsId);
                bundle.putString("supplierId", vo.supplierId);
                bundle.putString("payTarget", vo.payTarget);
                bundle.putString("bu", vo.bu);
                bundle.putString(OrderConstants.categoryIdKey, vo.categoryId);
                bundle.putString("productId", vo.productId);
                // auditStatus is the product's status taken from this activity's intent, not a
                // field of the goods entry.
                bundle.putString("auditStatus", auditStatus);
                // The extras are nested in a Bundle under the key "bundle", so the receiving
                // screen must unpack that bundle instead of reading them directly from the intent.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
        presenter = new HotelGoodsListPresenter(this, this);
        showCancelableDialog(true);
        presenter.loadGoodsList(productId);
    }

    @Override
    public void onGoodsLoaded(List<HotelGoodsListResponse.EBKHotelGoodsVO> goodsVOs) {
        dismissDialog();
        // Hides the LoadingView overlay before showing the content, so a success after a failed
        // attempt clears the earlier error message.
        loadingView.hide();
        contentLayout.setVisibility(View.VISIBLE);
        adapter.replaceData(goodsVOs);
    }

    @Override
    public void onGoodsError(String message) {
        dismissDialog();
        contentLayout.setVisibility(View.GONE);
        loadingView.showMessage(message, R.drawable.ic_config);
    }

    @Override
    public void onGoodsFailure(Throwable error) {
        dismissDialog();
        contentLayout.setVisibility(View.GONE);
        loadingView.showError(error);
    }

}
