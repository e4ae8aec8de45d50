/*
 * Shows one ticket order's details and, while the ticket is pending, lets the user accept or
 * reject it. onCreate reads orderId, certifId and certifStatus from the launching intent. It
 * derives statusIndex for the status icons, sets the title and wires the bottom buttons. Then
 * loadOrderDetail posts a request, and orderCallback parses the response and hands its data to
 * bindOrderDetail. A failure shows the loading view's retry panel, whose button repeats the
 * request. The action buttons open CertifyStatusDialog with the loaded orderDetail. After a
 * submit, the activity returns result code 100 and closes.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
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
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.CertifyStatusDialog;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.UserView;
import com.alsaria.networksdk.RequestParams;

public class TicketOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until a response with code 1 arrives. The action dialogs receive this object as
     * it is at the moment of the tap.
     */
    private OrderDetailModel orderDetail;

    private LoadingView loadingView;

    private TextView visitDateText;             //游玩日期
    private ImageView certifImage;              //状态图标
    private TextView quantityText;              //份数
    private TextView contactText;               //联系人、电话
    private TextView validDateText;             //有效期
    private TextView productNameText;           //产品名称
    private TextView priceText;                 //结算价格
    private TextView addressText;               //游玩地点
    private TextView certifTypeTitle;           //标题标记的门票
    private TextView faxMemoText;               //传真要求
    private TextView modifNotesText;            //修改须知
    private TextView orderIdText;               //订单号
    private TextView memoText;                  //验证消息
    private TextView confirmTimeText;           //确认时间
    private TextView certifTypeText;            //当前门票单验证详情其上的标题
    private ImageView certifTypeImage;          //验证状态图标
    private TextView confirmUserText;           //确认人用户名
    private TextView paymentStatusText;         //付款状态
    private TextView paymentTargetText;         //付款对象
    private LinearLayout visitorsContainer;     //已处理时显示的区域
    private LinearLayout userContainer;         //游客信息容器

    private String certifId;                     //门票单号
    private String orderId;                     //订单号
    private String certifStatus;                //门票状态， CREATE、ACCEPT、REJECT、CANCEL
    /**
     * Index into iconResIds, derived from the intent's certifStatus: CREATE 0, ACCEPT 1, REJECT 2,
     * CANCEL 3.
     */
    private int statusIndex;

    /**
     * Every path closes the progress dialog. On success it is closed at the end of
     * bindOrderDetail, after the views are filled.
     */
    public HttpCallback orderCallback = new HttpCallback(){
        @Override public void onError(int errorCode, Throwable error) {
            dismissDialog();
            showLoadError();
        }
        @Override public void onContent(String content) {
            LogUtil.log("TicketOrderDetailActivity",content);
            OrderDetailResponse response = JsonUtils.fromJson(content, OrderDetailResponse.class);
            // Only code 1 counts as success. A null parse result or any other code is treated as a
            // failed query and adds a toast.
            if(response != null && response.getCode() == 1){
                orderDetail = response.data;
                bindOrderDetail(orderDetail);
            }else {
                dismissDialog();
                showLoadError();
                ToastUtils2.showToast(TicketOrderDetailActivity.this,"数据查询失败");
            }
        }
        // After the base class has handled the intercepted response, the screen falls back to the
        // retry panel.
        @Override public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            dismissDialog();
            showLoadError();
        }
    };

    private void loadOrderDetail() {
        // Without a network, no request is made and the retry panel is shown right away.
        if(isNetworkAvailable()) {
            // The progress dialog opened here is closed by dismissDialog on each callback path.
            showCancelableDialog(false);
            RequestParams params = new RequestParams();
            params.put("orderId", orderId);
            params.put("certifId", certifId);
            params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
            params.put("version", "2.0.0");
            HttpApi.post(this,
                    "https://api.host.example/cebk/router/rest.do?method=api.com.certify.findEbkCertifyByOrderIdAndCertifyId",
                    params, orderCallback);
        }else{
            showLoadError();
        }

    }

    private void setupActionBar() {
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setVisibility(View.VISIBLE);
        // The title depends only on the status passed in the intent, not on the loaded data.
        if(TextUtils.equals(certifStatus, "CREATE")) {
            actionBar.getTitleView().setText("门票待处理详情");
        } else {
            actionBar.getTitleView().setText("门票已处理详情");
        }
    }

    private void showLoadError() {
        // The loading view's child at position 1 is hidden and the error view is shown.
        // bindOrderDetail does the reverse.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getChildAt(1).setVisibility(View.GONE);
        final View errorView = loadingView.getErrorView();
        errorView.setVisibility(View.VISIBLE);
        Button refresh = (Button)errorView.findViewById(R.id.btn_retry);
        refresh.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Retry runs the whole load again, including the network check and the progress
                // dialog.
                loadOrderDetail();
            }
        });
    }

    /**
     * Status icons in statusIndex order: CREATE, ACCEPT, REJECT, CANCEL.
     */
    private int[] iconResIds = {
        2131099847,
        2131099853,
        2131099854,
        2131099851,
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296295);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this,2130968769));

        Intent intent = this.getIntent();
        orderId = intent.getStringExtra("orderId");
        certifId = intent.getStringExtra("certifId");
        certifStatus = intent.getStringExtra("certifStatus");

        // Must run before bindOrderDetail reads iconResIds[statusIndex]. It uses the status from
        // the intent, not the loaded one.
        setStatusIndex(certifStatus);

        setupActionBar();
        initViews();
    }

    private void initViews() {
        userContainer = (LinearLayout)findViewById(R.id.user_container);
        loadingView = (LoadingView) findViewById(R.id.order_detail_loadingView);
        // The loading view stays hidden until either loaded data or a failure makes it visible.
        loadingView.setVisibility(View.GONE);
        visitorsContainer = (LinearLayout) findViewById(R.id.visitors_container);
        certifImage = (ImageView) findViewById(R.id.iv_certif);
        memoText = (TextView) findViewById(R.id.tv_memo);
        confirmTimeText = (TextView) findViewById(R.id.tv_confirm_time);
        certifTypeTitle = (TextView) findViewById(R.id.tv_certifType_title);
        confirmUserText = (TextView) findViewById(R.id.tv_confirm_user);
        productNameText = (TextView) findViewById(R.id.tv_order_detail_name);
        orderIdText = (TextView) findViewById(R.id.tv_order_detail_id);
        validDateText = (TextView) findViewById(R.id.tv_goods_valid_date);
        visitDateText = (TextView) findViewById(R.id.tv_order_detail_date);
        quantityText = (TextView) findViewById(R.id.tv_order_detail_quantity);
        priceText = (TextView) findViewById(R.id.tv_order_detail_price);
        contactText = (TextView) findViewById(R.id.tv_contact_name);
        paymentTargetText = (TextView)findViewById(R.id.tv_order_detail_paymentTarget);
        paymentStatusText = (TextView)findViewById(R.id.tv_order_detail_paymentStatus);
        faxMemoText = (TextView) findViewById(R.id.tv_fax_demand);
        addressText = (TextView)findViewById(R.id.tv_address);
        modifNotesText = (TextView) findViewById(R.id.tv_order_modify);
        // 底部
        Button acceptButton = (Button)findViewById(R.id.btn_action_1);
        Button agreeCancelButton = (Button)findViewById(R.id.btn_action_2);
        Button rejectButton = (Button)findViewById(R.id.btn_cancel);
        View btnArea = findViewById(R.id.btn_area);
        // 已处理
        certifTypeText = (TextView)findViewById(R.id.tv_certifType);
        certifTypeImage = (ImageView)findViewById(R.id.iv_certifType);

        // The action buttons appear only for pending tickets. Which inner button area shows is
        // decided later in bindOrderDetail, from the loaded data.
        if(TextUtils.equals(certifStatus, "CREATE")){
            btnArea.setVisibility(View.VISIBLE);
        }else{
            btnArea.setVisibility(View.GONE);
        }
        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        agreeCancelButton.setOnClickListener(this);

        // Loading starts only after every view field is assigned, because the callbacks write into
        // those views.
        loadOrderDetail();
    }

    @Override public void onClick(View v) {
        // btn_action_1 and btn_action_2 both open the dialog with ACCEPT, and only btn_cancel
        // passes REJECT. Every dialog reports back through the shared dialogCallback.
        switch(v.getId()){
            case R.id.btn_cancel:
                CertifyStatusDialog rejectDialog = new CertifyStatusDialog(this,orderDetail, "REJECT", 2131493243);
                rejectDialog.setSubmitListener(dialogCallback);
                rejectDialog.show();
                break;
            case R.id.btn_action_1:
                CertifyStatusDialog acceptDialog = new CertifyStatusDialog(this,orderDetail, "ACCEPT", 2131493243);
                acceptDialog.setSubmitListener(dialogCallback);
                acceptDialog.show();
                break;
            case R.id.btn_action_2:
                CertifyStatusDialog agreeCancelDialog = new CertifyStatusDialog(this,orderDetail, "ACCEPT", 2131493243);
                agreeCancelDialog.setSubmitListener(dialogCallback);
                agreeCancelDialog.show();
                break;
        }
    }

    CertifyStatusDialog.OnSubmitListener dialogCallback = new CertifyStatusDialog.OnSubmitListener(){
        @Override public void onSubmitted() {
            // The launching screen receives result code 100 after any submitted decision.
            setResult(100);
            TicketOrderDetailActivity.this.finish();
        }
    };


    private void bindOrderDetail(OrderDetailModel detail) {
        // A successful response without data only closes the progress dialog and leaves the screen
        // as it was.
        if(detail == null){
            dismissDialog();
            return;
        }

        // Shows the content child and hides the error view, the reverse of showLoadError.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.getErrorView().setVisibility(View.GONE);
        loadingView.getChildAt(1).setVisibility(View.VISIBLE);

        // A pending ticket hides the processed-visitor area and shows one of two button areas.
        // btn_area_4 is for an ENQUIRY_CANCEL ticket whose parent category id is "5" or "14", and
        // btn_area_3 covers everything else. Example: ENQUIRY_CANCEL with category "14" shows
        // btn_area_4, while the same type with category "3" shows btn_area_3.
        if(TextUtils.equals(detail.getCertifStatus(), "CREATE")){
            visitorsContainer.setVisibility(View.GONE);
            if(TextUtils.equals(detail.getCertifType(), "ENQUIRY_CANCEL")
                    && (TextUtils.equals(detail.getParentCategoryId(), "5") || TextUtils.equals(detail.getParentCategoryId(), "14"))){
                findViewById(R.id.btn_area_4).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.btn_area_3).setVisibility(View.VISIBLE);
            }
        }else{
            visitorsContainer.setVisibility(View.VISIBLE);
        }

        // Only the total quantity is wrapped in the font color, and the adult and child counts
        // follow as plain text. Example: quantity 3, adults 2, children 1 shows a colored 3
        // followed by 份(成人2,儿童1).
        Spanned quantity = Html.fromHtml("<font color=\"#EC5B15\">" + detail.getQuantity() + "</font>"+"份" +
                "(" + "成人" + detail.getAdultQuantity() + "," + "儿童" + detail.getChildQuantity() + ")");

        productNameText.setText(detail.getProductName() + "(" + detail.getSuppGoodsName() + ")");
        // Shows the order id from the intent, not from the response.
        orderIdText.setText(orderId);
        visitDateText.setText(detail.getVisitDate());
        quantityText.setText(quantity);
        validDateText.setText(detail.getValidBeginTime() + "-" + detail.getValidEndTime());
        priceText.setText(Html.fromHtml("<font color=\"#EC5B15\">" + detail.getActuallyPriceYuan() + "(" + detail.getCurrencyCode() + ") </font> "));
        contactText.setText(detail.getContactName() + "/" + detail.getContactMobile());
        paymentTargetText.setText(detail.getPaymentTargetCN());

        //付款状态(判断是否付款)
        if(detail.getEbkCertifItemList()!=null && !detail.getEbkCertifItemList().isEmpty()) {
            OrderDetailModel.RemarkAndPaymentStatus remarkAndPaymentStatus = detail.getEbkCertifItemList().get(0);
            if(remarkAndPaymentStatus != null) {
                String paymentStatus = remarkAndPaymentStatus.getPaymentStatus();
                // Only "PAYED" counts as paid. Any other value, including null, shows the
                // highlighted unpaid label.
                if (TextUtils.equals(paymentStatus, "PAYED")) {
                    paymentStatusText.setText("已付款");
                } else {
                    paymentStatusText.setText(Html.fromHtml("<font color=\"#EC5B15\">" + "未付款" + "</font>"));
                }
            }
        }

        // A null fax memo also becomes an empty string, because TextUtils.isEmpty treats null as
        // empty.
        faxMemoText.setText(TextUtils.isEmpty(detail.getFaxMemo()) ? "" : detail.getFaxMemo());
        addressText.setText(detail.getAddress());
        modifNotesText.setText(detail.getModifNotes());
        // Both status icons use the index set in onCreate from the intent status.
        certifImage.setImageResource(iconResIds[statusIndex]);

        visitDateText.setText(detail.getVisitDate());
        memoText.setText(detail.getMemo());
        certifTypeTitle.setText(detail.getCertifTypeNameCN() + "单");
        confirmUserText.setText(detail.getConfirm_user());
        confirmTimeText.setText(detail.getComfirm_time());
        certifTypeText.setText(detail.getCertifTypeNameCN() + "单");
        certifTypeImage.setImageResource(iconResIds[statusIndex]);

        // Visitor rows are built only when the person list is non-empty. The container is cleared
        // before the new UserView goes in, so it holds at most one.
        if(detail.getEbkCertifPersonList() != null && !detail.getEbkCertifPersonList().isEmpty()) {
            int size = detail.getEbkCertifPersonList().size();
            // The UserView is built for size rows. Each row is found by the tag "userView" plus
            // its 0-based position, while bindVisitor receives the 1-based number.
            UserView userView = new UserView(this, size);
            userContainer.removeAllViews();
            userContainer.addView(userView);
            for (int i = 0;i < size; i++) {
                VisitorModel visitorModel = detail.getEbkCertifPersonList().get(i);
                View item = userView.findViewWithTag("userView"+i);
                // number is 1-based. For 3 visitors the rows are numbered 1 to 3.
                bindVisitor(item, visitorModel, i+1, size);
            }
        }

        dismissDialog();
    }

    /**
     * The checks are independent ifs. A status outside the four known values leaves statusIndex
     * unchanged, which is 0 on the first call.
     */
    private void setStatusIndex(String certifyStatus) {
        if (TextUtils.equals(certifyStatus, "CREATE")) {
            statusIndex = 0;
        }
        if (TextUtils.equals(certifyStatus, "ACCEPT")) {
            statusIndex = 1;
        }
        if (TextUtils.equals(certifyStatus, "REJECT")) {
            statusIndex = 2;
        }
        if (TextUtils.equals(certifyStatus, "CANCEL")) {
            statusIndex = 3;

        }
    }

    /**
     * number is the 1-based position shown to the user, and comparing it with total decides
     * whether the divider shows.
     */
    private void bindVisitor(View item, VisitorModel visitorModel, int number, int total) {
        TextView visitorNo = (TextView) item.findViewById(R.id.tv_visitor_index);
        TextView visitorName = (TextView) item.findViewById(R.id.tv_visitor_name);
        TextView visitorMobile = (TextView) item.findViewById(R.id.tv_visitor_mobile);
        TextView visitorIdNo = (TextView) item.findViewById(R.id.tv_visitor_idNo);
        TextView visitorCertType = (TextView) item.findViewById(R.id.tv_visitor_idType);
        View divider =item.findViewById(R.id.item_divider);
        // Dividers separate visitors and are hidden after the last one, when number equals
        // total.
        divider.setVisibility(number == total ? View.GONE : View.VISIBLE);

        visitorName.setText(visitorModel.getName());
        visitorMobile.setText(visitorModel.getMobile());
        visitorIdNo.setText(visitorModel.getIdNo());
        // The credential label is set only when an id type is present. Otherwise the view keeps
        // its existing text.
        if (!TextUtils.isEmpty(visitorModel.getIdType())) {
            visitorCertType.setText(OrderConstants.CredentialType.labelFromName(visitorModel.getIdType()));
        }

        // The label is 游客 followed by the number, for example 游客2 for the second visitor.
        visitorNo.setText("游客" + number);
    }
}
