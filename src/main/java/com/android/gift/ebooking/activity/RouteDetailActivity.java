/*
 * Shows the detail of one route order's certification and lets the user open accept or reject
 * dialogs for it. onCreate reads orderId, certifId and certifStatus from the Intent, maps the
 * status to statusIndex, sets the title and binds the views, and the last step of initViews starts
 * loadOrderDetail. orderDetailCallback parses the reply, and bindOrderDetail then fills the views;
 * on failure, the loading view's error pane with a retry button is shown instead. The loaded
 * orderDetail is kept in a field and handed to CertifyStatusDialog when a button is clicked, and a
 * submitted dialog returns result code 100 and closes the screen.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.model.OrderDetailModel;
import com.android.gift.ebooking.model.OrderDetailResponse;
import com.android.gift.ebooking.model.PriceModel;
import com.android.gift.ebooking.model.VisitorModel;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.CertifyStatusDialog;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.UserView;
import com.alsaria.networksdk.RequestParams;

import java.util.List;

public class RouteDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView paymentStatusView;
    private TextView paymentTargetView;
    private TextView certifTypeView;
    private TextView pickupLabelView;
    private TextView orderIdView;
    private TextView addressView;
    private TextView confirmTimeView;
    private TextView confirmUserView;
    private TextView productNameView;
    private TextView suppGoodsView;
    private TextView visitDateView;
    private TextView priceView;
    private TextView actualPriceView;
    private TextView contactView;

    private TextView modifNotesView;
    private ImageView statusIcon;
    private ImageView bottomStatusIcon;

    private TextView memoView;
    private TextView faxMemoView;

    private TextView certifTypeTitle;

    private LoadingView loadingView;
    private LinearLayout visitorContainer;
    private LinearLayout actionContainer;

    /**
     * Drawables indexed by statusIndex: 0 for CREATE, 1 for ACCEPT, 2 for REJECT and 3 for CANCEL,
     * as set by setStatusIndex; both the top and the bottom status icon read from this array.
     */
    private int[] statusIconIds =
            {R.drawable.label_pending,
                    R.drawable.stamp_received_green,
                    R.drawable.stamp_received_grey,
                    2131099851};

    private String orderId;
    private String certifId;
    /**
     * Status passed in through the Intent; it picks the title, the prompt visibility and
     * statusIndex, while bindOrderDetail uses the status from the response to show or hide the
     * action buttons.
     */
    private String certifStatus;

    /**
     * Index into statusIconIds; it stays 0 when certifStatus matches none of the four known
     * values.
     */
    private int statusIndex;

    /**
     * Assigned only when a response succeeds, so it is null until then, and onClick passes
     * whatever it holds at click time to the dialog.
     */
    private OrderDetailModel orderDetail;

    public HttpCallback orderDetailCallback = new HttpCallback() {
        @Override
        public void onError(int statusCode, Throwable error) {
            // Every failure path closes the progress dialog and shows the error pane, so the retry
            // button becomes reachable.
            LogUtil.log("LineOrderDetailActivity", error.getMessage());
            dismissDialog();
            showLoadError();
            ToastUtils2.showToast(RouteDetailActivity.this, "加载数据失败");
        }

        @Override
        public void onContent(String content) {
            OrderDetailResponse orderDetailResponse = JsonUtils.fromJson(content, OrderDetailResponse.class);
            // A load counts as successful only if the body parsed, its code is 1 and data is
            // non-null; a null parse result or any other code takes the else branch.
            if (orderDetailResponse != null && orderDetailResponse.getCode() == 1 && orderDetailResponse.data != null) {
                // The field must be set before binding, because formatPriceItem reads the adult,
                // child and room quantities from this field and not from its argument.
                orderDetail = orderDetailResponse.data;
                bindOrderDetail(orderDetail);
            } else {
                dismissDialog();
                showLoadError();
                ToastUtils2.showToast(RouteDetailActivity.this, "数据查询失败");
            }
        }

        @Override
        public void onSuccessIntercepted(String content) {
            // After the base handling, the progress dialog is closed and the error pane is shown,
            // so the user can retry.
            super.onSuccessIntercepted(content);
            dismissDialog();
            showLoadError();
        }
    };

    /**
     * Posts orderId, certifId, the stored userFlag and the fixed version "2.0.0", and the reply
     * arrives in orderDetailCallback; with no network, no request is sent and the error pane
     * appears at once.
     */
    private void loadOrderDetail() {
        if (networkAvailable) {
            // Each callback path later closes this dialog through dismissDialog, including a
            // successful bind.
            showCancelableDialog(false);
            //生成网络请求Params
            RequestParams params = new RequestParams();
            params.put("orderId", orderId);
            params.put("certifId", certifId);
            // The value may be null when no userFlag has been stored.
            params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
            params.put("version", "2.0.0");
            //发送HTTP请求
            HttpApi.post(RouteDetailActivity.this,
                    "https://api.example/cebk/router/rest.do?method=api.com.certify.findEbkCertifyByOrderIdAndCertifyId",
                    params, orderDetailCallback);
        } else {
            showLoadError();
        }
    }

    private void initActionBar() {
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionBar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setVisibility(View.VISIBLE);
        // Only the exact status CREATE gives the pending title; any other value, null included,
        // gives the processed title.
        if (TextUtils.equals(certifStatus, "CREATE")) {
            actionBar.getTitleView().setText("线路待处理详情");
        } else {
            actionBar.getTitleView().setText("线路已处理详情");
        }
    }

    CertifyStatusDialog.OnSubmitListener dialogCallback = new CertifyStatusDialog.OnSubmitListener() {
        @Override
        public void onSubmitted() {
            // Result code 100 tells the calling screen that a certification was submitted;
            // finishing then drops this detail page.
            setResult(100);
            finish();
        }
    };

    /**
     * Shows the loading view with its child at index 1 hidden and its error view visible;
     * bindOrderDetail reverses both settings. Each call sets a new retry listener on the same
     * button, replacing the previous one.
     */
    private void showLoadError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getChildAt(1).setVisibility(View.GONE);
        loadingView.getErrorView().setVisibility(View.VISIBLE);
        Button btnRetry = (Button) loadingView.getErrorView().findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetail();
            }
        });
    }


    private void initViews() {

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        // The loading view stays hidden until a load ends, either through bindOrderDetail or
        // through showLoadError.
        loadingView.setVisibility(View.GONE);

        visitorContainer = (LinearLayout) findViewById(R.id.visitorContainer);

        actionContainer = (LinearLayout) findViewById(R.id.actionContainer);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        memoView = (TextView) findViewById(R.id.memo);
        confirmTimeView = (TextView) findViewById(R.id.confirmTime);
        certifTypeView = (TextView) findViewById(R.id.certifType);
        confirmUserView = (TextView) findViewById(R.id.confirmUser);
        productNameView = (TextView) findViewById(R.id.productName);
        suppGoodsView = (TextView) findViewById(R.id.suppGoods);
        orderIdView = (TextView) findViewById(R.id.orderId);
        findViewById(R.id.orderType).setVisibility(View.GONE);
        visitDateView = (TextView) findViewById(R.id.visitDate);
        priceView = (TextView) findViewById(R.id.price);
        actualPriceView = (TextView) findViewById(R.id.actualPrice);
        contactView = (TextView) findViewById(R.id.contact);

        paymentTargetView = (TextView) findViewById(R.id.paymentTarget);
        paymentStatusView = (TextView) findViewById(R.id.paymentStatus);
        faxMemoView = (TextView) findViewById(R.id.faxMemo);
        addressView = (TextView) findViewById(R.id.address);
        modifNotesView = (TextView) findViewById(R.id.modifNotes);
        pickupLabelView = (TextView) findViewById(R.id.pickupLabel);

        Button agreeCancelButton = (Button) findViewById(R.id.negativeActionLeft);
        // Both this button and negativeActionLeft open an ACCEPT dialog; only negativeActionRight
        // opens REJECT.
        Button acceptButton = (Button) findViewById(R.id.certifActionLeft);
        Button rejectButton = (Button) findViewById(R.id.negativeActionRight);
        View promptView = findViewById(R.id.prompt);
        certifTypeTitle = (TextView) findViewById(R.id.certifTypeTitle);
        bottomStatusIcon = (ImageView) findViewById(R.id.bottomStatusIcon);

        // The prompt depends on the Intent status, not on the loaded detail.
        promptView.setVisibility(TextUtils.equals(certifStatus, "CREATE") ? View.VISIBLE : View.GONE);
        //操作按钮的点击事件
        agreeCancelButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);

        //加载数据
        loadOrderDetail();
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh CertifyStatusDialog with the current orderDetail and an action
        // string, and all of these dialogs share dialogCallback.
        switch (v.getId()) {
            case R.id.negativeActionRight:
                CertifyStatusDialog dialog = new CertifyStatusDialog(RouteDetailActivity.this, orderDetail,
                        "REJECT", R.style.StatusDialog);
                dialog.setSubmitListener(dialogCallback);
                dialog.show();
                break;
            case R.id.negativeActionLeft:
                CertifyStatusDialog acceptDialog = new CertifyStatusDialog(RouteDetailActivity.this, orderDetail,
                        "ACCEPT", R.style.StatusDialog);
                acceptDialog.setSubmitListener(dialogCallback);
                acceptDialog.show();
                break;
            case R.id.certifActionLeft:
                CertifyStatusDialog confirmDialog = new CertifyStatusDialog(RouteDetailActivity.this, orderDetail,
                        "ACCEPT", R.style.StatusDialog);
                confirmDialog.setSubmitListener(dialogCallback);
                confirmDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_order_detail);
        StatusBarUtils.setStatusBarColor(RouteDetailActivity.this, ContextCompat.getColor(RouteDetailActivity.this, R.color.main_color));
        //获取传入的参数
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        certifId = intent.getStringExtra("certifId");
        certifStatus = intent.getStringExtra("certifStatus");
        // statusIndex has to be set before any load, because bindOrderDetail indexes statusIconIds
        // with it; initViews runs last because it starts the request, which needs the view fields
        // already bound.
        setStatusIndex(certifStatus);

        //初始化ActionBar
        initActionBar();
        //初始化其它Views
        initViews();
    }

    //参数绑定到视图
    private void bindOrderDetail(OrderDetailModel orderDetail) {
        // A null detail only closes the progress dialog and leaves the views as they were.
        if (orderDetail == null) {
            dismissDialog();
            return;
        }
        // Undoes showLoadError: the error pane is hidden and child 1 of the loading view is shown
        // again.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getErrorView().setVisibility(View.GONE);
        loadingView.getChildAt(1).setVisibility(View.VISIBLE);
        //根据凭证状态切换显示内容
        if (TextUtils.equals(orderDetail.getCertifStatus(), "CREATE")) {//待处理状态
            // The pending state hides the action buttons; every other status from the response
            // shows them.
            actionContainer.setVisibility(View.GONE);
            //待处理状态下，询价取消且品类为5或14时显示已取消提示
            if (TextUtils.equals(orderDetail.getCertifType(), "ENQUIRY_CANCEL")
                    && (TextUtils.equals(orderDetail.getParentCategoryId(), "5")
                    || TextUtils.equals(orderDetail.getParentCategoryId(), "14"))) {
                findViewById(R.id.alreadyCanceled).setVisibility(View.VISIBLE);
            } else {
                // Any other pending case shows needProcess, for example ENQUIRY_CANCEL under
                // parent category "1" or any other certification type.
                findViewById(R.id.needProcess).setVisibility(View.VISIBLE);
            }
        } else {
            actionContainer.setVisibility(View.VISIBLE);
        }

        //产品信息
        productNameView.setText(String.valueOf(orderDetail.getProductName()));
        // The order number shown comes from the Intent, not from the response.
        suppGoodsView.setText(orderDetail.getSuppGoodsName());
        //订单信息
        orderIdView.setText(orderId);
        visitDateView.setText(orderDetail.getVisitDate());

        // Each PriceModel is formatted by formatPriceItem and followed by a space, so items
        // "成人2份;" and "3份" give "成人2份; 3份 "; a null list leaves the text empty. The text is passed
        // through Html.fromHtml before display.
        String priceText = "";
        if (orderDetail.getEbkCertifTimePriceList() != null) {
            StringBuilder priceStringBuilder = new StringBuilder();
            //价格根据人群的不同类型区分显示，如：成人2份，儿童1份等
            for (PriceModel item : orderDetail.getEbkCertifTimePriceList()) {
                priceStringBuilder.append(formatPriceItem(item) + " ");
            }
            priceText = priceStringBuilder.toString();
        }
        //设置价格信息
        priceView.setText(Html.fromHtml(priceText));

        //实付
        actualPriceView.setText(Html.fromHtml("<font color=\"" + "#EC5B15" + "\">" + "¥" + orderDetail.getActuallyPriceYuan() + "</font>"));
        //联系人信息
        contactView.setText(orderDetail.getContactName() + "/" + orderDetail.getContactMobile());

        //传真备注，结算状态，集合地点，结算对象
        List<OrderDetailModel.RemarkAndPaymentStatus> certifItems = orderDetail.getEbkCertifItemList();
        // Only the first entry of the list sets the payment status: PAYED shows plain text, and
        // any other value shows the unpaid text in colour. An empty list or a null first entry
        // leaves the view unchanged.
        if (certifItems != null && !certifItems.isEmpty()) {
            if (certifItems.get(0) != null) {
                OrderDetailModel.RemarkAndPaymentStatus item = certifItems.get(0);
                //结算状态
                if (TextUtils.equals(item.getPaymentStatus(), "PAYED")) {
                    paymentStatusView.setText("已付款");
                } else {
                    paymentStatusView.setText(Html.fromHtml("<font color=\"" + "#EC5B15" + "\">" + "未付款" + "</font>"));
                }
            }
        }

        //结算对象
        paymentTargetView.setText(orderDetail.getPaymentTargetCN());
        // An empty or null fax memo is shown as an empty string.
        faxMemoView.setText(TextUtils.isEmpty(orderDetail.getFaxMemo()) ? "" : orderDetail.getFaxMemo());
        pickupLabelView.setText("上车地点：");
        addressView.setText(orderDetail.getAddress());

        modifNotesView.setText(orderDetail.getModifNotes());

        //处理结果
        statusIcon.setImageResource(statusIconIds[statusIndex]);
        // The status icon above uses statusIndex, which was derived from the Intent status rather
        // than from this response.
        memoView.setText(orderDetail.getMemo());
        //确认信息
        //审核类型
        certifTypeView.setText(orderDetail.getCertifTypeNameCN() + "单");
        confirmUserView.setText(orderDetail.getConfirm_user());
        confirmTimeView.setText(orderDetail.getComfirm_time());

        certifTypeTitle.setText(orderDetail.getCertifTypeNameCN() + "单");
        // Uses the same index as the top icon, so both icons always match.
        bottomStatusIcon.setImageResource(statusIconIds[statusIndex]);

        //游客信息展示
        List<VisitorModel> userList = orderDetail.getEbkCertifPersonList();
        // One UserView holds every visitor row. Rows are looked up by the tags "userView0" up to
        // "userView" plus size minus one. The container is cleared first, so a reload shows each
        // visitor once.
        if (userList != null && !userList.isEmpty()) {
            // The UserView is built with the visitor count, and it has to create one row tagged
            // per index for the lookup below.
            int visitorCount = userList.size();
            View userView = new UserView(this, visitorCount);
            visitorContainer.removeAllViews();
            visitorContainer.addView(userView);

            for (int i = 0; i < visitorCount; ++i) {
                VisitorModel visitor = userList.get(i);
                View visitorView = userView.findViewWithTag("userView" + i);
                // The number passed is 1-based, so the last row gets number = total and drops its
                // divider.
                bindVisitor(visitorView, visitor, i + 1, visitorCount);
            }
        }
        // Closes the progress dialog only after every view has been filled.
        dismissDialog();
    }

    /**
     * Uses separate checks, but the four strings differ, so at most one matches; for null or an
     * unknown value the previous index is kept.
     */
    private void setStatusIndex(String certifStatus) {
        if (TextUtils.equals(certifStatus, "CREATE")) {
            statusIndex = 0;
        }
        if (TextUtils.equals(certifStatus, "ACCEPT")) {
            statusIndex = 1;
        }
        if (TextUtils.equals(certifStatus, "REJECT")) {
            statusIndex = 2;
        }
        if (TextUtils.equals(certifStatus, "CANCEL")) {
            statusIndex = 3;
        }
    }

    /**
     * A price counts as zero only when it is the exact string "0". The quantities come from
     * orderDetail, so the field must be set first. Example: adult "120", child "0", room
     * difference "30", with adult quantity 2 and room quantity 1, gives "成人2份;房差1份;". trim removes
     * only whitespace, so the final ";" stays.
     */
    private String formatPriceItem(PriceModel model) {
        if (model == null) {
            return "";
        }
        String adult = model.getSettlementPriceA1Yuan();
        String child = model.getSettlementPriceC1Yuan();
        String roomDiffer = model.getSettlementPriceA2Yuan();
        String other = model.getSettlementPriceYuan();

        StringBuilder builder = new StringBuilder();

        // With adult, child and room-difference prices of "0" and a non-zero other price, the
        // item's own quantity is shown, e.g. quantity 3 gives "3份".
        if (TextUtils.equals(adult, "0") && TextUtils.equals(child, "0") && TextUtils.equals(roomDiffer, "0")) {
            // When all four prices are "0", nothing is appended and the result is "".
            builder.append(TextUtils.equals(other, "0") ? "" : (model.getQuantity() + "份"));
        }
        if (!TextUtils.equals(adult,"0")) {
            builder.append((TextUtils.equals(adult, "0") ? null : "成人" + orderDetail.getAdultQuantity() + "份") + ";");
        }
        if (!TextUtils.equals(child, "0")) {
            builder.append((TextUtils.equals(child, "0") ? null : "儿童" + orderDetail.getChildQuantity() + "份") + ";");
        }
        if (!TextUtils.equals(roomDiffer,"0")) {
            builder.append((TextUtils.equals(roomDiffer, "0") ? null : "房差" + orderDetail.getRoomDifferQuantity() + "份") + ";");
        }
        return builder.toString().trim();
    }

    //游客信息的绑定
    private void bindVisitor(View row, VisitorModel visitor, int number, int total) {
        // The row is one tagged child of the UserView; every field is looked up inside it, so rows
        // do not share views.
        TextView titleTextView = (TextView) row.findViewById(R.id.userTitle);
        TextView nameView = (TextView) row.findViewById(R.id.name);
        TextView mobileView = (TextView) row.findViewById(R.id.mobile);
        TextView idNoView = (TextView) row.findViewById(R.id.idNo);
        TextView idTypeView = (TextView) row.findViewById(R.id.idType);
        View divider = row.findViewById(R.id.divider);
        //当某个游客的信息是最后一个游客的信息，即底下不需要再显示分割线
        divider.setVisibility(number == total ? View.GONE : View.VISIBLE);

        nameView.setText(visitor.getName());
        mobileView.setText(visitor.getMobile());
        idNoView.setText(visitor.getIdNo());
        // An empty idType leaves the label with whatever text it already had.
        if (!TextUtils.isEmpty(visitor.getIdType())) {
            idTypeView.setText(OrderConstants.CredentialType.labelFromName(visitor.getIdType()));
        }

        // The title is numbered from 1, for example "游客1" for the first visitor.
        titleTextView.setText("游客" + number);
    }
}
