/*
 * Lists orders grouped by order id, with each row also showing a category icon and a status icon.
 * getView fills the texts first, then both icons, then the group divider. The divider is visible
 * on the first row and wherever the order id differs from the previous row's. Rows are reused
 * through a ViewHolder kept as the row's tag, and a non-zero mode hides the category icon.
 */
package com.android.gift.ebooking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.OrderItemModel;

import java.util.List;

public class OrderStatusAdapter extends BaseAdapter {
	private Context context;
	private List<OrderItemModel> items;
	/**
	 * Zero leaves the category icon as the layout has it; any other value hides it in getView.
	 */
	private int mode;

	public OrderStatusAdapter(Context context, List<OrderItemModel> orders, int mode) {
		super();
		this.context = context;
		this.items = orders;
		this.mode = mode;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the view shows no rows.
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public OrderItemModel getItem(int position) {
		// The list view asks only for positions below getCount, so the index stays in range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_status_item, parent, false);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
			holder.applyTime = (TextView) convertView
					.findViewById(R.id.applyTime);
			holder.topDivider = convertView
					.findViewById(R.id.top_divider);
			holder.certifType = (TextView) convertView
					.findViewById(R.id.certifType);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
			holder.groupDivider = convertView.findViewById(R.id.group_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItemModel order = getItem(position);
		if (order != null) {
			holder.applyTime.setText("申请时间：" + order.getApplyTime());
			holder.orderId.setText("订单号：" + order.getOrderId().trim());
			// The first row has no top divider; every later row shows one.
			holder.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			holder.productName.setText(order.getProductName() + '(' + order.getSuppGoodsName() +')');
			holder.certifType.setText(order.getCertifTypeNameCN() + "单");

			// This branch only sets GONE; in mode 0 the icon keeps the visibility the layout gives
			// it.
			if (mode != 0) {
				holder.categoryIcon.setVisibility(View.GONE);
			}
			// Both icon setters replace or clear the image on every bind, so recycled rows never
			// show a previous order's icons.
			setCategoryIcon(order.getParentCategoryId(), holder.categoryIcon);
			setStatusIcon(holder.statusIcon, order.getCertifStatus());
			if (position > 0) {
				OrderItemModel lastOrder = getItem(position - 1);
				// With ids "7", "7", "8", positions 0, 1 and 2 get the divider visible, hidden and
				// visible. getItem(position) is the same object as order.
				if (!TextUtils.equals(getItem(position).getOrderId(), lastOrder.getOrderId())) {
					holder.groupDivider.setVisibility(View.VISIBLE);
				} else {
					holder.groupDivider.setVisibility(View.GONE);
				}
			} else {
				holder.groupDivider.setVisibility(View.VISIBLE);
			}
		}
		

		return convertView;
	}

	/**
	 * Parent category ids 1, 5 and 14 map to the hotel, spot and car icons; any other id clears
	 * the image, so a recycled row does not keep the previous order's icon.
	 */
	private void setCategoryIcon(int parentCategoryId, ImageView view) {
		if (parentCategoryId == 1) {
			view.setImageResource(R.drawable.hotel_icon);
		} else if(parentCategoryId ==5) {
			view.setImageResource(R.drawable.spot_icon);
		} else if (parentCategoryId == 14) {
			view.setImageResource(R.drawable.car_icon);
		} else {
			view.setImageDrawable(null);
		}
	}

	/**
	 * Holds the row's child views, looked up once at inflation and kept as the row's tag.
	 */
	static class ViewHolder {
		TextView orderId;
		TextView applyTime;
		TextView certifType;
		TextView productName;
		ImageView statusIcon;
		ImageView categoryIcon;
		View topDivider;
		View groupDivider;
	}
	
	/**
	 * The status strings are distinct, so at most one branch applies. A null or unknown status
	 * matches none and leaves the image cleared.
	 */
	public void setStatusIcon(ImageView statusIcon, String status) {
		statusIcon.setImageDrawable(null);
		if (TextUtils.equals(status, "CREATE")) {
			statusIcon.setImageResource(R.drawable.create_icon);
		}
		if (TextUtils.equals(status, "ACCEPT")) {
			statusIcon.setImageResource(R.drawable.accept_icon);
		}
		
		if (TextUtils.equals(status, "REJECT")) {
			statusIcon.setImageResource(R.drawable.reject_icon);
		}
		
		if (TextUtils.equals(status, "CANCEL")) {
			statusIcon.setImageResource(R.drawable.cancel_icon);
		}
	}
}
