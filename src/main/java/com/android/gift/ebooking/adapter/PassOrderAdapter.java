/*
 * Shows pass orders from a PassOrderList, one row per entry of its search list. getView inflates
 * or reuses a row and hands its ViewHolder to bindView. bindView fills in the order id, visit
 * date, perform status, product, full name, payment target and order status. Payment and status
 * codes are turned into labels through OrderConstants lookups.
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
import com.android.gift.ebooking.model.PassQueryModel;
import com.android.gift.ebooking.model.PassOrderList;
import com.android.gift.ebooking.utils.OrderConstants.OrderStatus;
import com.android.gift.ebooking.utils.OrderConstants.PaymentType;

public class PassOrderAdapter extends BaseAdapter {

	private PassOrderList list;
	private Context context;

	public PassOrderAdapter(PassOrderList list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void bindView(ViewHolder holder, int index) {

		// Leaves the row untouched when the list or its search list is null; getCount returns zero
		// in the same case.
		if (list == null || list.getEbkClientOrderSearchVoList() == null) {
			return;
		}

		PassQueryModel item = list.getEbkClientOrderSearchVoList().get(index);

		holder.orderId.setText(String.valueOf(item.getOrderId()));

		if (!TextUtils.isEmpty(item.getItemVisitTime())) {
			// Keeps the first ten characters; a nonempty time shorter than ten makes substring
			// throw, while null or empty clears the field.
			holder.visitTime.setText(item.getItemVisitTime().substring(0, 10));
		} else {
			holder.visitTime.setText("");
		}

		setPerformStatus(holder.performTimeFlag, item.getPerformTimeFlag());

		holder.productName.setText(item.getProductName());
		holder.fullName.setText(item.getFullName());
		holder.paymentTarget.setText(PaymentType.labelFromName(item
				.getPaymentTarget()));
		// The label is looked up again here. A label equal to 景区支付 gets green #78B855, and
		// anything else gets grey #666666.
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
		// getItem and getItemId return null and 0 for every index; bindView reads rows straight
		// from the list.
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
					R.layout.pass_order_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, index);

		return convertView;
	}

	private class ViewHolder {
		private TextView orderId, visitTime, productName, fullName,
				paymentTarget, orderStatus, performTimeFlag;

		public ViewHolder(View view) {
			orderId = (TextView) view.findViewById(R.id.orderId);
			visitTime = (TextView) view.findViewById(R.id.visitTime);
			productName = (TextView) view.findViewById(R.id.productName);
			fullName = (TextView) view.findViewById(R.id.fullName);
			paymentTarget = (TextView) view.findViewById(R.id.paymentTarget);
			orderStatus = (TextView) view.findViewById(R.id.orderStatus);
			performTimeFlag = (TextView) view.findViewById(R.id.performTimeFlag);
		}

	}

	/**
	 * Maps flags Y, N and P to three status texts: grey for Y and red-orange for N and P. Any
	 * other value, including null, clears the text but leaves the view's current color.
	 */
	private void setPerformStatus(TextView view, String status) {
		if (TextUtils.equals("Y", status)) {
			view.setText("已游玩");
			view.setTextColor(Color.parseColor("#666666"));
		} else if (TextUtils.equals("N", status)) {
			view.setText("未游玩");
			view.setTextColor(Color.parseColor("#FF3300"));
		} else if (TextUtils.equals("P", status)) {
			view.setText("部分游玩");
			view.setTextColor(Color.parseColor("#FF3300"));
		} else {
			view.setText("");
		}

	}

}
