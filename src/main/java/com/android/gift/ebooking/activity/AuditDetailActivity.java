/*
 * Loads one price-change audit record by its check id and fills a detail screen with it. onCreate
 * reads the "ckId" extra and binds the views, then sends a GET whose callback parses an
 * AuditDetailResponse. A reply with code 1 and data reveals the price and check sections and hands
 * the record to bindDetail; any other reply shows a message in the loading view. bindDetail copies
 * each present field into its text view, maps status and price-type codes to labels, and inflates
 * one row per price change into a container.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.bean.AuditDetailResponse;
import com.android.gift.ebooking.product.route.bean.EbkPriceChangeCkAppVO;
import com.android.gift.ebooking.product.route.bean.EbkPriceChangeCkAppVO.ChangeContentBean;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.alsaria.networksdk.RequestParams;

import java.util.List;

public class AuditDetailActivity extends BaseActivity {

    private ActionBarView actionBar;
    private LoadingView loadingView;

    /**
     * Id of the audit record, taken from the "ckId" intent extra and sent as the ckId request
     * parameter; it is null if the extra is absent.
     */
    private String checkId;
    /**
     * Record from the last successful response; bindDetail reads it and is called only after it is
     * set.
     */
    private EbkPriceChangeCkAppVO priceChangeCk;
    private TextView priceChangeCkIdText;
    private TextView productIdText;
    private TextView productNameText;
    private TextView routeTripNameText;
    private TextView checkStatusText;
    private LinearLayout changeContainer;
    private TextView createTimeText;
    private TextView checkTimeText;
    private TextView checkUserNameText;
    private TextView checkMemoText;
    /**
     * Both sections are made visible only after a successful response.
     */
    private LinearLayout priceInfoLayout;
    private LinearLayout checkInfoLayout;

    private void initViews() {
        actionBar = findViewById(R.id.ab_bar);
        actionBar.getLeftView().setVisibility(View.VISIBLE);
        actionBar.getTitleView().setText("审核详情");


        priceInfoLayout = findViewById(R.id.layout_price_info);
        checkInfoLayout = findViewById(R.id.layout_check_info);

        checkStatusText = findViewById(R.id.tv_check_status);
        priceChangeCkIdText = findViewById(R.id.tv_check_id);
        productIdText = findViewById(R.id.tv_product_id);
        productNameText = findViewById(R.id.tv_product_name);
        routeTripNameText = findViewById(R.id.tv_route_trip_name);
        changeContainer = findViewById(R.id.ll_price_change_container);
        createTimeText = findViewById(R.id.tv_create_time);
        checkTimeText = findViewById(R.id.tv_audit_time);
        checkUserNameText = findViewById(R.id.tv_auditor);
        checkMemoText = findViewById(R.id.tv_remarks);

        loadingView = findViewById(R.id.lv_loading);
    }

    private void loadDetail() {
        HttpCallback httpCallback = new HttpCallback(false) {
            @Override
            public void onError(int errorNo, Throwable ex) {
                showError(ex);
            }

            @Override
            public void onContent(String jsonResult) {
                AuditDetailResponse detailResp = JsonUtils.fromJson(jsonResult, AuditDetailResponse.class);
                // Success needs a parsed body, code 1 and non-null data. A null parse result falls
                // back to the generic "数据查询失败" message, while a failure reported by the server
                // shows the server's own message.
                if (detailResp != null && detailResp.getCode() == 1 && detailResp.data != null) {
                    priceInfoLayout.setVisibility(View.VISIBLE);
                    checkInfoLayout.setVisibility(View.VISIBLE);
                    priceChangeCk = detailResp.data;
                    bindDetail();
                } else {
                    showErrorMessage(detailResp != null ? detailResp.getMessage() : "数据查询失败");
                }
            }
        };


        RequestParams params = new RequestParams();
        // The stored user id and flag from preferences go with the request, as on the audit list
        // screen.
        params.put("userId", PreferenceUtils.getStringOrNull(this, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(this, "userFlag"));
        params.put("ckId",checkId);

        HttpApi.get(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.route.getTimePriceCkDetailListByCkId", params, httpCallback);
    }

    /**
     * Trims a date-time string to the part before the hour by cutting two characters ahead of the
     * first colon, so "abc 12:30" (colon at index 6) becomes "abc ". A string without a colon is
     * returned unchanged.
     */
    private String formatSpecDate(String specDate) {
        if (specDate.contains(":")) {
            return specDate.substring(0, specDate.indexOf(":") - 2);
        }
        return specDate;
    }

    /**
     * A field that is null or empty leaves its text view as it was, except the memo, which falls
     * back to "无".
     */
    private void bindDetail() {
        if (priceChangeCk.getPriceChangeCkId() != null) {
            priceChangeCkIdText.setText("变更编号:  " + priceChangeCk.getPriceChangeCkId());
        }

        if (priceChangeCk.getProductId() != null) {
            productIdText.setText(priceChangeCk.getProductId() + "");
        }

        if (priceChangeCk.getProductName() != null) {
            productNameText.setText(priceChangeCk.getProductName());
        }

        if (!TextUtils.isEmpty(priceChangeCk.getRouteTripName())) {
            routeTripNameText.setText(priceChangeCk.getRouteTripName());
        }

        if (!TextUtils.isEmpty(priceChangeCk.getCheckStatus())) {
            checkStatusText.setText(checkStatusLabel(priceChangeCk.getCheckStatus()));
        }

        // Rows are appended to changeContainer and the container is never cleared first, so a
        // record must be bound only once per screen to avoid duplicate rows.
        List<ChangeContentBean> priceContents = priceChangeCk.appVOList;
        if (priceContents != null && priceContents.size() > 0) {
            for (ChangeContentBean bean : priceChangeCk.appVOList) {
                addPriceChangeItem(bean);
            }
        }

        if (!TextUtils.isEmpty(priceChangeCk.getCreateTime())) {
            createTimeText.setText(priceChangeCk.getCreateTime());
        }

        if (!TextUtils.isEmpty(priceChangeCk.getCheckTime())) {
            checkTimeText.setText(priceChangeCk.getCheckTime());
        }

        if (!TextUtils.isEmpty(priceChangeCk.getCheckUserName())) {
            checkUserNameText.setText(priceChangeCk.getCheckUserName());
        }

        if (!TextUtils.isEmpty(priceChangeCk.getCheckMemo())) {
            checkMemoText.setText(priceChangeCk.getCheckMemo());
        } else {
            checkMemoText.setText("无");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, R.color.main_yellow);
        setContentView(R.layout.v_price_audit_detail);

        // Must be read before loadDetail, which sends it as the request's ckId.
        checkId = getIntent().getStringExtra("ckId");

        initViews();
        loadDetail();
    }

    /**
     * Maps a check status code to its display label; an unknown code yields an empty string.
     * bindDetail passes only non-empty values, since a null would make the string switch throw.
     */
    public String checkStatusLabel(String checkStatus) {
        String label = "";
        switch (checkStatus) {
            case "APPROVE":
                label = "审核通过";
                break;
            case "PROCESS":
                label = "待审核";
                break;
            case "REJECT":
                label = "审核不通过";
                break;
            case "CANCEL":
                label = "取消审核";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Maps a price type code to the prefix of the sale and settlement price titles; any other code
     * gives "", which leaves just "销售价" and "结算价".
     */
    public String priceTypeLabel(String priceType) {
        String label = "";
        switch (priceType) {
            case "CHILD":
                label = "儿童";
                break;
            case "AUDIT":
                label = "成人";
                break;
            case "ADDITION":
                label = "附加";
                break;
            case "GRAP":
                label = "房差";
                break;
        }
        return label;
    }

    /**
     * Inflates one price_change_model row and adds it to changeContainer. Each price line reads
     * "值由<old>变更为<new>" with both amounts divided by 100. A missing old value drops the "值由<old>"
     * part and a missing new value shows 0, so a null old price with a present new price gives
     * just "变更为" followed by the new amount.
     */
    private void addPriceChangeItem(ChangeContentBean priceChange) {
        View view = View.inflate(this, R.layout.price_change_model, null);

        TextView date = view.findViewById(R.id.tv_date_item);
        TextView salePrice = view.findViewById(R.id.tv_sale_price_title);
        TextView settlePrice = view.findViewById(R.id.tv_shou_price_title);
        TextView salePriceChange = view.findViewById(R.id.tv_sale_price);
        TextView settlePriceChange = view.findViewById(R.id.tv_shou_price);

        // The date cell is left as inflated when the record has no spec date.
        if (!TextUtils.isEmpty(priceChange.specDate))
            date.setText(formatSpecDate(priceChange.specDate));
        salePrice.setText(priceTypeLabel(priceChange.priceType) + "销售价");
        settlePrice.setText(priceTypeLabel(priceChange.priceType) + "结算价");

        salePriceChange.setText((priceChange.oldPrice == null ? "" : "值由") +
                (priceChange.oldPrice == null ? "" : priceChange.oldPrice / 100 + "") + "变更为" +
                (priceChange.price == null ? 0 : priceChange.price / 100));

        settlePriceChange.setText((priceChange.oldSettlementPrice == null ? "" : "值由") +
                (priceChange.oldSettlementPrice == null ? "" : (priceChange.oldSettlementPrice / 100) + "") + "变更为" +
                (priceChange.settlementPrice == null ? 0 : priceChange.settlementPrice / 100));

        changeContainer.addView(view);
    }


    /**
     * Closes any progress dialog and shows the exception in the loading view.
     */
    public void showError(Throwable throwable) {

        dismissDialog();
        loadingView.showError(throwable);
    }

    /**
     * Works like showError, but shows a server or parse message instead of an exception.
     */
    public void showErrorMessage(String message) {

        dismissDialog();
        loadingView.showMessage(message);
    }


}
