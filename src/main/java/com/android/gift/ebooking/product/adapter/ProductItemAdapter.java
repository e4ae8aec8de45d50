/*
 * Binds each LayoutItem to a product-entry grid cell through CommonAdapter's convert callback,
 * using the layout passed in the constructor. A real entry shows its name and icon, a recommend
 * badge for three of the types, and a shadow overlay when the entry is disabled. A placeholder
 * entry is blanked out instead.
 */
package com.android.gift.ebooking.product.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.model.LayoutItem;

public class ProductItemAdapter extends CommonAdapter<LayoutItem> {

    public ProductItemAdapter(Context context) {
        super(context, R.layout.item_layout_product);
    }

    @Override
    public void convert(ViewHolder holder, int position, LayoutItem item) {
        TextView labelView = holder.findView(R.id.tvLabel);
        ImageView imgView = holder.findView(R.id.img_label);
        View shadowView = holder.findView(R.id.vShadow);
        ImageView recommendImg = holder.findView(R.id.img_recommed);
        if (item.type != LayoutItem.PLACEHOLDER) {
            labelView.setText(item.name);
            imgView.setImageResource(item.iconId);
            // entry types 7, 8 and 9 show the recommend badge
            if (item.type == LayoutItem.FLIGHT_HOTEL
                    || item.type == LayoutItem.TICKET_HOTEL
                    || item.type == LayoutItem.TRAFFIC_SERVICE) {
                recommendImg.setVisibility(View.VISIBLE);
            } else {
                recommendImg.setVisibility(View.GONE);
            }
            // The shadow color is set again on every bind because a recycled cell may last have
            // been a placeholder, which sets it to gray.
            shadowView.setBackgroundColor(ContextCompat.getColor(context, R.color.product_shadow));
            // An enabled entry hides the overlay, and a disabled one keeps it visible over the
            // cell to mark it as unavailable.
            if (item.enable) {
                shadowView.setVisibility(View.GONE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
        } else {
            // A placeholder cell has no label, icon or badge, and a gray shadow background. The
            // shadow's visibility is left as it is.
            labelView.setText("");
            imgView.setImageDrawable(null);
            recommendImg.setVisibility(View.GONE);
            shadowView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray));
        }
    }

}
