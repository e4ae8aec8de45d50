/*
 * Shows one order's tickets for checking and sends each pass request. The order arrives as the
 * JSON extra pass_order_detail together with a leftQuantities list. The header shows the first
 * item's order id, name and payment status, and one TicketQuantityView per item is added to the
 * container. A view reports a pass through onModify with its own prepared RequestParams, which are
 * posted unchanged. PassCallback handles the reply: it refreshes that view and, once the remaining
 * counts add up to zero, returns result 2000 and closes.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.PassOrderDetail;
import com.android.gift.ebooking.model.PassOrderDetailList;
import com.android.gift.ebooking.model.TicketPassResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.TicketQuantityView;
import com.alsaria.networksdk.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区类门票通关详情页面
 */
public class TicketPassDetailActivity extends BaseActivity implements TicketQuantityView.OnModifyListener {

    private ImageButton journalButton;
    private TextView paymentStatusText;
    private LinearLayout passContainer;

    private TextView orderIdText;
    private TextView nameText;

    private PassCallback passCallback;

    private PassOrderDetailList passOrderDetailList;

    /**
     * Kept in the same order as the detail list, so currentIndex selects the view that sent the
     * request.
     */
    private List<TicketQuantityView> passItemViews;

    /**
     * Overwritten by every onModify and read when the reply arrives, so each reply is matched to
     * the most recent request.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_pass_detail);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue));
        initActionBar();
        initViews();
        // populateViews runs after initViews because it fills the text views and container that
        // initViews looks up.
        populateViews();
    }

    private void initActionBar() {
        ActionBarView actionView = (ActionBarView) findViewById(R.id.action_bar_view);
        // 标题
        actionView.getTitleView().setVisibility(View.VISIBLE);
        actionView.getTitleView().setText("查询详情");
        // 流水
        actionView.getBackButton().setVisibility(View.VISIBLE);
        journalButton = actionView.getJournalButton();
        journalButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {

        paymentStatusText = (TextView) findViewById(R.id.tv_paymentStatus);
        orderIdText = (TextView) findViewById(R.id.tv_orderId);
        nameText = (TextView) findViewById(R.id.tv_name);
        passContainer = (LinearLayout) findViewById(R.id.ll_ticketType_container);

        journalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJournal();
            }
        });
    }

    private void openJournal() {
        // Each id is followed by a comma, including the last one; for example, items 11 and 12
        // give "11,12,".
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < passOrderDetailList.getEbkOrderPassDetailVoList().size(); i++) {
            idBuilder.append(passOrderDetailList.getEbkOrderPassDetailVoList().get(i).getOrderItemId()).append(",");
        }
        Intent intent = new Intent(this, OperateJournalActivity.class);
        intent.putExtra("orderItemIds", idBuilder.toString());
        startActivity(intent);
    }

    /**
     * 填充数据
     */
    private void populateViews() {
        // The extra must hold at least one item, since the header reads index 0, and
        // leftQuantities needs an entry for each item index.
        passOrderDetailList = JsonUtils.fromJson(getIntent().getStringExtra("pass_order_detail"), PassOrderDetailList.class);
        ArrayList<Integer> leftQuantities = getIntent().getIntegerArrayListExtra("leftQuantities");
        orderIdText.setText(String.valueOf(passOrderDetailList.getEbkOrderPassDetailVoList().get(0).getOrderId()));
        nameText.setText(passOrderDetailList.getEbkOrderPassDetailVoList().get(0).getFullName());

        // The payment status name is turned into a display label by
        // OrderConstants.PaymentStatus.labelFromName.
        paymentStatusText.setText(OrderConstants.PaymentStatus.labelFromName(
                passOrderDetailList.getEbkOrderPassDetailVoList().get(0).getPaymentStatus()
        ));

        passItemViews = new ArrayList<>();
        for (int i = 0; i < passOrderDetailList.getEbkOrderPassDetailVoList().size(); i++) {
            // Each view is added to the container and to passItemViews at the same position i, so
            // both stay aligned with the detail list.
            TicketQuantityView quantityView = new TicketQuantityView(this, i);
            passContainer.addView(quantityView);
            passItemViews.add(quantityView);
            quantityView.bindOrder(passOrderDetailList.getEbkOrderPassDetailVoList().get(i), leftQuantities.get(i));
            quantityView.setOnModifyListener(this);
        }
    }

    @Override
    public void onModify(PassOrderDetail passOrderDetail, int index, RequestParams params) {
        // Stored so the callback can refresh the view that made this request.
        currentIndex = index;
        // 确认通关
        showCancelableDialog(true);
        // The params come ready-made from the view; nothing is added here.
        HttpApi.post(this, "https://api.ticketing.example/cebk/router/rest.do?method=api.com.ticket.order.pass", params, getPassCallback());
    }

    /**
     * 取得通关回调
     */
    private HttpCallback getPassCallback() {
        if (passCallback == null) {
            passCallback = new PassCallback();
        }
        return passCallback;
    }

    /**
     * 确认通关回调
     */
    private class PassCallback extends HttpCallback {
        @Override
        public void onError(int errorNo, Throwable e) {
            ToastUtils.showToastWithIcon(TicketPassDetailActivity.this, getString(R.string.server_error), R.drawable.ic_warning);
            dismissDialog();
        }

        @Override
        public void onContent(String content) {
            // The dialog closes before parsing, so it closes on every reply, good or bad.
            dismissDialog();
            TicketPassResponse response = JsonUtils.fromJson(content, TicketPassResponse.class);
            if (response != null && response.getCode() == 1 && response.data != null) {
                // The server's message is shown whether or not the result matches SUCCESS, which
                // is compared ignoring case. Only a success refreshes the view and rechecks the
                // total.
                boolean success = "SUCCESS".equalsIgnoreCase(response.data.result);
                ToastUtils2.showToast(TicketPassDetailActivity.this, response.data.message);
                if (success) {
                    passItemViews.get(currentIndex).refreshQuantity();
                    // When the sum reaches zero, the caller gets 2000, which TicketPassActivity
                    // uses to clear its search and pass the result to its list.
                    if (countRemaining() == 0) {
                        //都通关了
                        setResult(2000);
                        finish();
                    }
                }
            } else {
                // Reached for a null response, a code other than 1, or missing data.
                ToastUtils2.showToast(TicketPassDetailActivity.this, "通关失败");
            }
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            dismissDialog();
        }
    }

    /**
     * 统计所有未通关的数量
     */
    private int countRemaining() {
        int remaining = 0;
        // Walks the container's children rather than passItemViews and counts only
        // TicketQuantityView instances.
        for (int i = 0; i < passContainer.getChildCount(); i++) {
            View childAt = passContainer.getChildAt(i);
            if (childAt instanceof TicketQuantityView) {
                remaining += ((TicketQuantityView) childAt).getRemaining();
            }
        }
        return remaining;
    }
}
