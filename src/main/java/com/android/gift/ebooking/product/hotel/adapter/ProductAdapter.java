/*
 * Binds hotel product records to list rows, showing the product name and ID. The dividers above a
 * row are hidden only at the first position.
 */
package com.android.gift.ebooking.product.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;

public class ProductAdapter extends CommonAdapter<HotelProductListResponse.EBKHotelProductVO> {

    public ProductAdapter(Context context) {
        super(context, R.layout.item_layout_hotel_product);
    }

    @Override
    public void convert(ViewHolder holder, int position, HotelProductListResponse.EBKHotelProductVO vo) {
        View divider = holder.findView(R.id.tvDivider);
        // Set both ways so that a recycled view reused below the top gets its dividers back.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        View dividerLine = holder.findView(R.id.tvDividerLine);
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        TextView productName = holder.findView(R.id.tvTitle);
        TextView productId = holder.findView(R.id.tvProductId);
        productName.setText(vo.productName);
        // Concatenation turns a null productId into the text "null" after the label.
        productId.setText("产品ID:" + vo.productId);
    }

}
