/*
 * Binds price-change audit records into list rows. Each row shows the record id, the product, the
 * change reason and a status label. A cancel action appears only for records whose status is
 * PROCESS. The cancel view carries the record id as its tag, so the one listener passed to
 * setClickListener can read which record was tapped.
 */
package com.android.gift.ebooking.product.route.adapter;

import android.content.Context;
import android.view.View;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.route.bean.EbkPriceChangeCkAppVO;
import com.android.gift.ebooking.view.adapter.BaseRVAdapter;
import com.android.gift.ebooking.view.adapter.CommonViewHolder;

public class AuditLoggingAdapter extends BaseRVAdapter<EbkPriceChangeCkAppVO> {

    private View.OnClickListener cancelClickListener;

    public AuditLoggingAdapter(Context context) {
        super(context, R.layout.item_audit_logging);
    }

    @Override
    public void bind(CommonViewHolder holder, int position, EbkPriceChangeCkAppVO model) {
        holder.setText(R.id.tv_auditCode, "变更编号:  " + model.getPriceChangeCkId());
        holder.setText(R.id.tv_examineStatus, getCheckStatusText(model.getCheckStatus()));
        holder.setText(R.id.tv_productCode, "产品编号:  " + model.getProductId());
        holder.setText(R.id.tv_productName, model.getProductName());
        holder.setText(R.id.tv_changeReason, "变更原因:  " + model.getChangeObject());

        // Only PROCESS records can be cancelled, so the view is hidden for APPROVE, REJECT, CANCEL
        // or any other status.
        holder.setVisible(R.id.tv_cancelExamine, "PROCESS".equals(model.getCheckStatus()));

        // The tag is the record id the cancel listener reads back. The listener is read from the
        // field at bind time, so setClickListener must run before rows are bound, or those rows
        // keep the earlier value.
        holder.findView(R.id.tv_cancelExamine).setTag(model.getPriceChangeCkId());
        holder.findView(R.id.tv_cancelExamine).setOnClickListener(cancelClickListener);

    }

    public String getCheckStatusText(String status) {
        // A switch on a String throws NullPointerException when status is null. Any status not
        // listed maps to an empty label.
        switch (status) {
            case "PROCESS":
                return "待审核";
            case "APPROVE":
                return "审核通过";
            case "REJECT":
                return "审核不通过";
            case "CANCEL":
                return "取消审核";
            default:
                return "";
        }
    }

    /** 取消审核的 OnClickListener */
    public void setClickListener(View.OnClickListener listener) {
        cancelClickListener = listener;
    }
}
