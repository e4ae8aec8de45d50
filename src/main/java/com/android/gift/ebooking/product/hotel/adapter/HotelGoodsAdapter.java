/*
 * Binds hotel goods records to list rows. The dividers above the first row are hidden, and each
 * title is built from the branch name, the goods name and a suffix for the payment type.
 */
package com.android.gift.ebooking.product.hotel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.product.hotel.bean.HotelGoodsListResponse;

public class HotelGoodsAdapter extends CommonAdapter<HotelGoodsListResponse.EBKHotelGoodsVO> {

    public HotelGoodsAdapter(Context context) {
        super(context, R.layout.item_layout_hotel_goods);
    }

    @Override
    public void convert(ViewHolder holder, int position, HotelGoodsListResponse.EBKHotelGoodsVO vo) {
        View divider = holder.findView(R.id.tvDivider);
        // Visibility is set both ways because rows are recycled: a view first bound at position 0
        // must show its dividers again when reused lower down.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        View dividerLine = holder.findView(R.id.tvDividerLine);
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        TextView goodsName = holder.findView(R.id.tvTitle);
        TextView goodsId = holder.findView(R.id.tvGoodsId);
        // Any payTarget other than the two known codes, null included, adds no suffix. For
        // example, branch "大床房", goods "含早" and "PAY" give "大床房-含早 (现付)".
        String status = "";
        if (TextUtils.equals("PREPAID", vo.payTarget)) {
            status = " (预付)";
        } else if (TextUtils.equals("PAY", vo.payTarget)) {
            status = " (现付)";
        }
        // An empty or null branchName drops both the name and its dash. Java concatenation prints
        // a null goodsName as the text "null".
        goodsName.setText((TextUtils.isEmpty(vo.branchName) ? "" : vo.branchName + "-") + vo.goodsName + status);
        goodsId.setText("商品ID:" + vo.suppGoodsId);
    }

}
