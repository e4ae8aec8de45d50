/*
 * Shows the goods of one hotel product, whose id, name and audit status arrive as intent extras
 * from the product list. onCreate reads those extras, finds the views and wires the list, the
 * retry handler and item clicks. It then creates the presenter and starts the first load. The
 * retry listener reads the presenter field when it runs, and that field is set at the end of
 * initViews. The presenter answers through onGoodsLoaded, onGoodsError or onGoodsFailure. Each of
 * these dismisses the dialog and switches between the content layout and the loading view. Tapping
 * a row opens RoomStatusActivity.
 */
package com.android.gift.ebooking.product.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.presenter.hotel.HotelGoodsListPresenter;
import com.android.gift.ebooking.product.hotel.adapter.HotelGoodsAdapter;
import com.android.gift.ebooking.product.hotel.bean.HotelGoodsListResponse;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;

import java.util.List;

public class HotelGoodsListActivity extends BaseActivity implements HotelGoodsListView {

    private ActionBarView actionBar;
    private LinearLayout contentLayout;
    private TextView titleView;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private HotelGoodsAdapter goodsAdapter;
    private HotelGoodsListPresenter presenter;

    private String productId;
    private String productName;

    private String auditStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hotel_goods_list);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg));
        // Extras must be read before initViews, which sets the title from productName and loads
        // with productId; a missing extra yields null in both places.
        this.readIntentData();
        this.findViews();
        this.initViews();
    }

    private void readIntentData() {
        Intent intent = this.getIntent();
        this.productId = intent.getStringExtra("productId");
        this.productName = intent.getStringExtra("productName");
        this.auditStatus = intent.getStringExtra("auditStatus");
    }

    private void findViews() {
        this.actionBar = (ActionBarView) this.findViewById(R.id.actionBar);
        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.llContent);
        this.loadingView = (LoadingView) this.findViewById(R.id.loadingView);
    }

    private void initViews() {
        this.actionBar.showBackButton();
        this.actionBar.getTitleView().setText("酒店商品管理");
        this.titleView.setText(this.productName);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.goodsAdapter = new HotelGoodsAdapter(this);
        this.recyclerView.setAdapter(goodsAdapter);

        this.loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Reloads with the same productId the screen was opened with, then shows the
                // cancelable dialog that the result callbacks dismiss.
                presenter.loadGoodsList(productId);
                showCancelableDialog(true);
            }
        });
        this.goodsAdapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter, ViewHolder holder, int position) {
                // The tapped row's own record supplies the goods, supplier, payment, category and
                // product ids.
                HotelGoodsListResponse.EBKHotelGoodsVO vo = goodsAdapter.getItem(position);
                Intent intent = new Intent(HotelGoodsListActivity.this, RoomStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId", vo.suppGoodsId);
                bundle.putString("supplierId", vo.supplierId);
                bundle.putString("payTarget", vo.payTarget);
                bundle.putString("bu", vo.bu);
                bundle.putString(OrderConstants.categoryIdKey, vo.categoryId);
                bundle.putString("productId", vo.productId);
                // auditStatus comes from this screen's intent, not from the goods record, so every
                // row forwards the product's status.
                bundle.putString("auditStatus", auditStatus);
                // The values travel inside a nested Bundle under the key "bundle", so a receiver
                // has to unwrap that bundle rather than read top-level extras.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        this.presenter = new HotelGoodsListPresenter(this, this);
        // The dialog is shown before the request so the first result callback, success or error,
        // has one to dismiss.
        this.showCancelableDialog(true);
        this.presenter.loadGoodsList(this.productId);
    }


    @Override
    public void onGoodsLoaded(List<HotelGoodsListResponse.EBKHotelGoodsVO> data) {
        this.dismissDialog();
        this.loadingView.hideLoading();
        this.contentLayout.setVisibility(View.VISIBLE);
        // replaceData swaps in the whole list rather than appending; loadGoodsList takes no page
        // number, so each response is treated as the full set.
        this.goodsAdapter.replaceData(data);
    }

    @Override
    public void onGoodsError(String msg) {
        this.dismissDialog();
        this.contentLayout.setVisibility(View.GONE);
        // A message result hides the content and shows the text with the empty-search icon; the
        // loading view's retry then calls the presenter again.
        this.loadingView.showMessage(msg, R.drawable.ic_search_empty);
    }

    @Override
    public void onGoodsFailure(Throwable t) {
        this.dismissDialog();
        this.contentLayout.setVisibility(View.GONE);
        // A thrown failure is handed to the loading view as is, with the content hidden, and retry
        // is offered there as well.
        this.loadingView.showError(t);
    }

}
