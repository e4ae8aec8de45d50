/*
 * Renders route products as list rows showing the id, the name, a valid or invalid label and a
 * saleable or not-saleable label. Each flag counts as set only when it equals "Y".
 * TextUtils.equals treats a null flag as not "Y" instead of throwing.
 */
package com.android.gift.ebooking.product.route.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.route.bean.RouteProductListResponse;
import com.android.gift.ebooking.view.adapter.BaseRVAdapter;
import com.android.gift.ebooking.view.adapter.CommonViewHolder;

public class RouteProductAdapter extends BaseRVAdapter<RouteProductListResponse.EBKRouteProductVO> {

    public RouteProductAdapter(Context context) {
        super(context, R.layout.item_route_product);
    }

    @Override
    public void bind(CommonViewHolder holder, int position, RouteProductListResponse.EBKRouteProductVO model) {
        holder.setText(R.id.product_id, "产品编号：" + model.productId);
        // cancelFlag "Y" is shown as valid. Any other value, null included, is shown as invalid in
        // the secondary colour.
        holder.setText(R.id.field_effective, TextUtils.equals("Y", model.cancelFlag) ? "有效" : "无效");
        holder.setTextColor(R.id.field_effective, TextUtils.equals("Y", model.cancelFlag) ? R.color.text_primary : R.color.text_secondary);
        holder.setText(R.id.field_saleable, TextUtils.equals("Y", model.saleFlag) ? "可售" : "不可售");
        holder.setTextColor(R.id.field_saleable, TextUtils.equals("Y", model.saleFlag) ? R.color.text_primary : R.color.text_secondary);
        holder.setText(R.id.product_name, model.productName);
        // The name is dark only when both flags are "Y". For example, saleFlag "Y" with cancelFlag
        // "N" gives a secondary-coloured name.
        holder.setTextColor(R.id.product_name, (TextUtils.equals("Y", model.saleFlag) && TextUtils.equals("Y", model.cancelFlag)) ? R.color.text_dark : R.color.text_secondary);
    }
}
