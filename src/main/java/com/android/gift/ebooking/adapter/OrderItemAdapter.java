/*
 * Binds order rows to a list view, showing application time, trimmed order id, product with goods
 * name in parentheses, and certificate type. Consecutive rows with the same order id form a group.
 * The group divider appears only on the first row of each run of equal ids, and the top divider is
 * hidden on the first row.
 */
package com.android.gift.ebooking.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.OrderItemModel;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private List<OrderItemModel> items;

	public OrderItemAdapter(Context context, List<OrderItemModel> orders) {
		super();
		this.context = context;
		this.items = orders;
	}

	@Override
	public int getCount() {

		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public OrderItemModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_index_item, parent, false);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
			holder.applyTime = (TextView) convertView
					.findViewById(R.id.applyTime);
			holder.topDivider = convertView
					.findViewById(R.id.top_divider);
			holder.certifType = (TextView) convertView
					.findViewById(R.id.certifType);
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.groupDivider = convertView
					.findViewById(R.id.group_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItemModel order = getItem(position);
		if (order != null) {
			holder.applyTime.setText("申请时间：" + order.getApplyTime());
			holder.orderId.setText("订单号：" + order.getOrderId().trim());
			holder.topDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			// A product "A" with goods "B" shows as "A(B)".
			holder.productName.setText(order.getProductName() + '(' + order.getSuppGoodsName() +')');
			holder.certifType.setText(order.getCertifTypeNameCN() + "单");
			// Compares with the previous row's order id: ids "7", "7", "8" give dividers visible,
			// hidden, visible. TextUtils.equals treats two nulls as equal, so they join one group.
			if (position > 0) {
				OrderItemModel lastOrder = getItem(position - 1);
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
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView orderId;
		TextView applyTime;
		TextView certifType;
		TextView productName;
		View topDivider;
		View groupDivider;
	}
}
