/*
 * Shows the detail of one hotel certificate and lets the user accept or reject it. onCreate reads
 * orderId, certifId and certifStatus from the launching Intent. It picks the status icon index,
 * titles the action bar, and then wires the views in initViews, which ends by posting the detail
 * request. requestCallback parses the JSON reply into orderDetail and binds it to the views
 * through bindOrderDetail, or switches to the retry view on failure. The reject and accept buttons
 * open a CertifyStatusDialog built from orderDetail. Its submit listener sets result 100 and
 * closes the screen.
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
import com.android.gift.ebooking.model.VisitorModel;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.DateUtils2;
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

public class HotelDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView certifTypeView;
    private TextView confirmUserView;
    private TextView confirmTimeView;
    private LoadingView loadingView;
    private TextView productNameView;
    private TextView orderIdView;
    private TextView goodsView;
    private TextView visitDateView;
    private TextView priceView;
    private TextView paymentView;
    private TextView faxMemoView;
    private TextView remarkView;

    private LinearLayout visitorContainer;

    private TextView memoView;

    private LinearLayout actionButtons;

    /**
     * Index into statusIcons, derived from the Intent's certifStatus by setStatusIndex. A status
     * other than the four known ones leaves it at the int default of 0.
     */
    private int statusIndex;

    /**
     * Order matters: positions 0 to 3 match the CREATE, ACCEPT, REJECT, CANCEL mapping in
     * setStatusIndex.
     */
    private int[] statusIcons = new int[]{R.drawable.certify_status_create, R.drawable.certify_status_accept, R.drawable.certify_status_reject, R.drawable.certify_status_cancel};

    private ImageView headerStatusIcon;

    private TextView certifTitleView;

    private ImageView footerStatusIcon;

    /**
     * Set only by a successful response in requestCallback. Until then the dialogs opened from
     * onClick are constructed with null.
     */
    private OrderDetailModel orderDetail = null;

    private String orderId;

    private String certifId;

    private String certifStatus;

    /**
     * Shared by the first load and every retry, since both go through loadDetail.
     */
    public HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onError(int statusCode, Throwable error) {
            // Each failure path below dismisses the dialog shown by loadDetail and swaps the
            // content for the retry view.
            LogUtil.log("HotelDetailActivity", error.toString());
            dismissDialog();
            showRetryView();
            ToastUtils2.showToast(HotelDetailActivity.this, getString(R.string.base_network_request_error));
        }

        @Override
        public void onContent(String content) {
            LogUtil.log("HotelDetailActivity", content);
            OrderDetailResponse response = JsonUtils.fromJson(content, OrderDetailResponse.class);
            // A reply counts as success only when it parses, its code is exactly 1 and its data is
            // non-null. Anything else, including malformed JSON, takes the retry branch.
            if (null != response && response.getCode() == 1 && null != response.data) {
                orderDetail = response.data;
                // 详情接口中默认categoryId指定为1
                orderDetail.setCategoryId("1");
                // bindOrderDetail dismisses the loading dialog itself, so this branch does not.
                bindOrderDetail(orderDetail);
            } else {
                dismissDialog();
                showRetryView();
                ToastUtils2.showToast(HotelDetailActivity.this, "数据查询失败");
            }
        }

        @Override
        public void onSuccessIntercepted(String content) {
            // After the base handling, the screen still needs the dialog gone and a way to try
            // again, so the retry view is shown here too.
            super.onSuccessIntercepted(content);
            dismissDialog();
            showRetryView();
        }
    };

    CertifyStatusDialog.OnSubmitListener dialogCallback = new CertifyStatusDialog.OnSubmitListener() {
        @Override
        public void onSubmitted() {
            // Result code 100 reaches the activity that started this screen for a result, telling
            // it that a status was submitted.
            setResult(100);
            finish();
        }
    };

    /**
     * The request is sent only while networkAvailable is true; otherwise the retry view appears at
     * once and no dialog is shown. The userFlag preference may be null when it was never stored,
     * and it is sent as read. The version parameter is fixed.
     */
    private void loadDetail() {
        if (networkAvailable) {
            showCancelableDialog(false);
            RequestParams params = new RequestParams();
            params.put("orderId", orderId);
            params.put("certifId", certifId);
            params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
            params.put("version", "2.0.0");
            HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.certify.findEbkCertifyByOrderIdAndCertifyId", params, requestCallback);
        } else {
            showRetryView();
        }
    }

    /**
     * The title depends only on the Intent status: CREATE gives the pending title, and any other
     * value, null included, gives the processed title.
     */
    private void setupActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
        actionBarView.getBackView().setVisibility(View.VISIBLE);
        actionBarView.getTitleView().setVisibility(View.VISIBLE);
        if (TextUtils.equals(certifStatus, "CREATE")) {
            actionBarView.getTitleView().setText("酒店待处理详情");
        } else {
            actionBarView.getTitleView().setText("酒店已处理详情");
        }
    }

    private void showRetryView() {
        // The loading view must be visible for its error child to show, even though its content
        // child is hidden.
        loadingView.setVisibility(View.VISIBLE);
        // 隐藏加载内容，显示重试界面
        loadingView.getChildAt(1).setVisibility(View.GONE);
        loadingView.getErrorView().setVisibility(View.VISIBLE);
        // Registering the listener on every call replaces the previous one, so repeated failures
        // never stack handlers.
        loadingView.getErrorView().findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The view starts hidden; bindOrderDetail or showRetryView makes it visible again.
        loadingView.setVisibility(View.GONE);
        visitorContainer = (LinearLayout) findViewById(R.id.container_visitor);
        actionButtons = (LinearLayout) findViewById(R.id.btnlayout);
        headerStatusIcon = (ImageView) findViewById(R.id.certif_status_icon);
        memoView = (TextView) findViewById(R.id.memo);
        confirmTimeView = (TextView) findViewById(R.id.confirm_time);
        certifTypeView = (TextView) findViewById(R.id.certif_type);
        confirmUserView = (TextView) findViewById(R.id.confirm_user);
        productNameView = (TextView) findViewById(R.id.product_name);
        orderIdView = (TextView) findViewById(R.id.order_id);
        goodsView = (TextView) findViewById(R.id.goods_information);
        visitDateView = (TextView) findViewById(R.id.visit_time);
        priceView = (TextView) findViewById(R.id.order_price);
        paymentView = (TextView) findViewById(R.id.payment);
        faxMemoView = (TextView) findViewById(R.id.fax_memo);
        remarkView = (TextView) findViewById(R.id.remark);
        Button rejectButton = (Button) findViewById(R.id.reject);
        Button acceptButton = (Button) findViewById(R.id.accept);
        Button agreeCancelButton = (Button) findViewById(R.id.accept2);
        View pendingcertifLayout = findViewById(R.id.pendingcertifed);
        certifTitleView = (TextView) findViewById(R.id.pending_certif_type);
        footerStatusIcon = (ImageView) findViewById(R.id.pending_certif_status_icon);

        // Only certificates opened with status CREATE show the pending section.
        if (TextUtils.equals(certifStatus, "CREATE")) {
            pendingcertifLayout.setVisibility(View.VISIBLE);
        } else {
            pendingcertifLayout.setVisibility(View.GONE);
        }

        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        agreeCancelButton.setOnClickListener(this);
        // Called last, so every view field is assigned before the callback can bind into it.
        loadDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reject:
                CertifyStatusDialog rejectDialog = new CertifyStatusDialog(HotelDetailActivity.this, orderDetail, "REJECT", R.style.MaskDialogStyle);
                rejectDialog.setSubmitListener(dialogCallback);
                rejectDialog.show();
                break;
            case R.id.accept:
            // Both accept buttons open the same ACCEPT dialog.
            case R.id.accept2:
                CertifyStatusDialog acceptDialog = new CertifyStatusDialog(HotelDetailActivity.this, orderDetail, "ACCEPT", R.style.MaskDialogStyle);
                acceptDialog.setSubmitListener(dialogCallback);
                acceptDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // certifStatus must be read before setStatusIndex, setupActionBar and initViews, because
        // all three branch on it, and initViews starts the load that reads statusIndex.
        setContentView(R.layout.hotel_detail_layout);
        StatusBarUtils.setStatusBarColor(HotelDetailActivity.this, ContextCompat.getColor(HotelDetailActivity.this, R.color.color_ffe87c5b));
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        certifId = intent.getStringExtra("certifId");
        certifStatus = intent.getStringExtra("certifStatus");
        setStatusIndex(certifStatus);
        setupActionBar();
        initViews();
    }

    private void bindOrderDetail(OrderDetailModel orderDetail) {
        if (orderDetail == null) {
            dismissDialog();
            return;
        }
        // This reverses showRetryView: the content child is shown and the error view hidden, so a
        // successful retry clears the error state.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getErrorView().setVisibility(View.GONE);
        loadingView.getChildAt(1).setVisibility(View.VISIBLE);
        // This branch uses the status in the response, while the header icons use the Intent's
        // status through statusIndex. When the response status is CREATE, the action row is hidden
        // and one of two status-time rows is shown. The enquiry row is chosen only for type
        // ENQUIRY_CANCEL with parent category 5 or 14.
        if (TextUtils.equals(orderDetail.getCertifStatus(), "CREATE")) {
            actionButtons.setVisibility(View.GONE);
            if (TextUtils.equals(orderDetail.getCertifType(), "ENQUIRY_CANCEL") && (TextUtils.equals(orderDetail.getParentCategoryId(), "5") || TextUtils.equals(orderDetail.getParentCategoryId(), "14"))) {
                findViewById(R.id.ll_certif_statustime_enquiry).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_certif_statustime).setVisibility(View.VISIBLE);
            }
        } else {
            actionButtons.setVisibility(View.VISIBLE);
        }

        productNameView.setText(orderDetail.getProductName() + "(" + orderDetail.getSuppGoodsName() + ")");
        orderIdView.setText(orderId);
        String visit = orderDetail.getVisitDate();
        String leave = orderDetail.getLeaveTime();
        // Days stay 0 when either date is empty, so the text then reads 0 days.
        int days = 0;
        if (!TextUtils.isEmpty(visit) && !TextUtils.isEmpty(leave))
            days = DateUtils2.daysBetween(visit.substring(0, 10), leave.substring(0, 10));
        visitDateView.setText(visit + "至" + leave + "(共" + days + "天)");
        // The goods name and quantity pass through Html.fromHtml, so any markup inside the name is
        // rendered rather than shown literally.
        goodsView.setText(Html.fromHtml(orderDetail.getSuppGoodsName() + "X" + orderDetail.getQuantity() + "间"));
        priceView.setText(Html.fromHtml("<font color=\"#EC5B15\">" + "¥" + orderDetail.getActuallyPriceYuan() + "</font>"));
        // PREPAID selects the first label; any other value, null included, selects the front-desk
        // label.
        paymentView.setText(TextUtils.equals(orderDetail.getPaymentTarget(), "PREPAID") ? "示例旅游付款" : "前台付款（返佣）");
        faxMemoView.setText(TextUtils.isEmpty(orderDetail.getFaxMemo()) ? "" : orderDetail.getFaxMemo());

        // Only the first certificate item supplies the remark.
        if (orderDetail.getEbkCertifItemList() != null && !orderDetail.getEbkCertifItemList().isEmpty()) {
            OrderDetailModel.RemarkAndPaymentStatus remarkmodel = orderDetail.getEbkCertifItemList().get(0);
            if (remarkmodel != null) {
                remarkView.setText(remarkmodel.getRemark());
            }
        }

        // The header and footer icons both come from the same statusIndex, so they always match.
        headerStatusIcon.setImageResource(statusIcons[statusIndex]);
        certifTypeView.setText(orderDetail.getCertifTypeNameCN() + "单");
        memoView.setText(orderDetail.getMemo());
        confirmUserView.setText(orderDetail.getConfirm_user());
        confirmTimeView.setText(orderDetail.getComfirm_time());

        certifTitleView.setText(orderDetail.getCertifTypeNameCN() + "单");
        footerStatusIcon.setImageResource(statusIcons[statusIndex]);

        // When the visitor list is null or empty, the container keeps whatever it already held.
        if (orderDetail.getEbkCertifPersonList() != null && !orderDetail.getEbkCertifPersonList().isEmpty()) {
            int size = orderDetail.getEbkCertifPersonList().size();
            // UserView is built with the visitor count, and its rows are found by tags "userView0"
            // up to "userView" plus size minus one.
            View child = new UserView(this, size);
            // Clearing first keeps a successful retry from adding a second set of visitor rows.
            visitorContainer.removeAllViews();
            visitorContainer.addView(child);
            for (int i = 0; i < size; i++) {
                VisitorModel visitor = orderDetail.getEbkCertifPersonList().get(i);
                View visitorRow = child.findViewWithTag("userView" + i);
                // Numbering starts at 1, so three visitors are labelled 1, 2, 3.
                bindVisitor(visitorRow, visitor, i + 1, size);
            }
        }
        dismissDialog();
    }

    /**
     * The checks are independent ifs, but at most one can match a given string. A null or unknown
     * status leaves statusIndex unchanged.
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
     * The sex and other-info fields are hidden for hotel visitors. The divider shows on every row
     * except the last: with a total of 3, rows 1 and 2 show it and row 3 does not.
     */
    private void bindVisitor(View row, VisitorModel visitor, int number, int total) {
        TextView sequence = (TextView) row.findViewById(R.id.sequence);
        TextView user_name = (TextView) row.findViewById(R.id.user_name);
        TextView user_phone = (TextView) row.findViewById(R.id.user_phone);
        TextView identityno = (TextView) row.findViewById(R.id.identity_no);
        TextView credential_type = (TextView) row.findViewById(R.id.credential_type);
        row.findViewById(R.id.user_sex).setVisibility(View.GONE);
        row.findViewById(R.id.tourist_other).setVisibility(View.GONE);
        row.findViewById(R.id.divider_line).setVisibility(number != total ? View.VISIBLE : View.GONE);
        user_name.setText(visitor.getName());
        user_phone.setText(visitor.getMobile());
        identityno.setText(visitor.getIdNo());
        // When the ID type is empty, the credential label keeps its layout text.
        if (!TextUtils.isEmpty(visitor.getIdType())) {
            credential_type.setText(OrderConstants.CredentialType.labelFromName(visitor.getIdType()));
        }
        sequence.setText("游客" + number);
    }
}
