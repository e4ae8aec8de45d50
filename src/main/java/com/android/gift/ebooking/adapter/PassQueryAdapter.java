/*
 * Shows pass query results from a PassQueryList, one row per entry of its search list. Rows are
 * filled like the pass order list, minus the perform status. getView inflates or reuses a row.
 * bindView then writes the order id, visit date, product, full name, payment label and status
 * label.
 */
package com.android.gift.ebooking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.PassQueryList;
import com.android.gift.ebooking.model.PassQueryModel;
import com.android.gift.ebooking.utils.OrderConstants.OrderStatus;
import com.android.gift.ebooking.utils.OrderConstants.PaymentType;

public class PassQueryAdapter extends BaseAdapter {

	private PassQueryList list;
	private Context context;

	public PassQueryAdapter(PassQueryList list, Context context) {
		this.list = list;
		this.context = context;

	}

	public void bindView(ViewHolder holder, int index) {

		// Returns without touching the row when the list or its search list is null; getCount
		// reports zero then.
		if (list == null || list.getEbkClientOrderSearchVoList() == null) {
			return;
		}

		PassQueryModel item = list.getEbkClientOrderSearchVoList().get(index);

		holder.orderId.setText(String.valueOf(item.getOrderId()));

		if (!TextUtils.isEmpty(item.getItemVisitTime())) {
			// Shows only the first ten characters; a nonempty time shorter than that makes
			// substring throw, and null or empty clears the field.
			holder.visitTime.setText(item.getItemVisitTime().substring(0, 10));
		} else {
			holder.visitTime.setText("");
		}

		holder.productName.setText(item.getProductName());
		holder.fullName.setText(item.getFullName());
		holder.paymentTarget.setText(PaymentType.labelFromName(item
				.getPaymentTarget()));
		// Rows whose payment label equals 景区支付 get green #78B855, and others get grey #666666. The
		// color is set on every bind, so recycled rows don't keep the previous one.
		holder.paymentTarget.setTextColor(Color.parseColor(TextUtils.equals(
				"景区支付",
				PaymentType.labelFromName(item.getPaymentTarget())) ? "#78B855"
				: "#666666"));
		holder.orderStatus.setText(OrderStatus.labelFromName(item
				.getOrderStatus()));

	}

	@Override
	public int getCount() {
		if (list == null || list.getEbkClientOrderSearchVoList() == null) {
			return 0;
		}
		return list.getEbkClientOrderSearchVoList().size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null for every index; bindView reads rows from the list itself.
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pass_query_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, index);

		return convertView;
	}

	/**
	 * Looks up the row's child views once, at inflation, and is kept as the row's tag.
	 */
	private class ViewHolder {
		private TextView orderId, visitTime, productName, fullName,
				paymentTarget, orderStatus;

		public ViewHolder(View view) {
			orderId = (TextView) view.findViewById(R.id.orderId);
			visitTime = (TextView) view.findViewById(R.id.visitTime);
			productName = (TextView) view.findViewById(R.id.productName);
			fullName = (TextView) view.findViewById(R.id.fullName);
			paymentTarget = (TextView) view.findViewById(R.id.paymentTarget);
			orderStatus = (TextView) view.findViewById(R.id.orderStatus);
		}

	}

}
