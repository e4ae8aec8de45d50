/*
 * Renders a pass-ticket order received as JSON in the pass_order_detail intent extra. onCreate
 * sets up the action bar, caches the views in findViews and then fills them in bindOrder, which
 * must come after findViews because it writes into those fields. bindOrder keeps the parsed order
 * in a field that openJournal later reads to start the operation log screen for the order item. It
 * hands the traveller rows to addPlayUsers and createPlayUserView. When the JSON gives no order,
 * the views stay as the layout defines them and the log button does nothing.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.PassOrderDetail;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;

import java.util.List;

/**
 * 通票订单详情页面
 *
 */
public class PassOrderDetailActivity extends BaseActivity {

	/**
	 * Set once by bindOrder and null when parsing gave no object; openJournal checks it.
	 */
	private PassOrderDetail order;
	private TextView orderIdView;// 订单号
	private TextView fullNameView;// 联系人姓名
	private TextView productNameView;// 产品名称_子产品名称
	private TextView suppGoodsNameView;// 票档名称
	private TextView visitTimeView;// 游玩日期
	private TextView effectiveTimeView;
	private TextView performTimeView;
	private TextView quantityView;// 游客数量
	private TextView actualQuantityView;// 实际充值数量
	private TextView paymentView;// 支付方式_支付状态
	private TextView remarkView;// 备注
	private TextView addressNameView;// 联系人姓名
	private TextView mobileView;// 电话
	private TextView postalCodeView;// 邮编
	private TextView receiveAddressView;// 收货地址
	private LinearLayout playUsersLayout;
	private TextView performStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_order_detail);
		StatusBarUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.title_bg_color));

		initActionBar();
		findViews();
		bindOrder();
	}

	private void initActionBar() {
		ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.getTitleView().setVisibility(View.VISIBLE);
		actionbar.getTitleView().setText("订单详情");
		actionbar.getLeftView().setVisibility(View.VISIBLE);
		// The right-hand image button opens the operation log for this order.
		ImageButton imageBtn = actionbar.getRightImageButton();
		imageBtn.setVisibility(View.VISIBLE);
		//添加监听事件
		imageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openJournal();
			}
		});
	}

	private void bindOrder() {
		String json = getIntent().getStringExtra("pass_order_detail");
		order = JsonUtils.fromJson(json, PassOrderDetail.class);
		// Without an order nothing is bound, so every field keeps its layout text.
		if (null == order)
			return;

		orderIdView.setText(String.valueOf(order.getOrderId()));// 订单号

		// Three known perform states each get a label and a color; any other value, including
		// null, clears the text.
		if (TextUtils.equals("PERFORM",
				order.getPerformStatus())) {//已游玩
			performStatusView.setText("已游玩");
			performStatusView.setTextColor(Color.parseColor("#666666"));
		} else if (TextUtils.equals("UNPERFORM",
				order.getPerformStatus())) {//未游玩
			performStatusView.setText("未游玩");
			performStatusView.setTextColor(Color.parseColor("#FF3300"));
		} else if (TextUtils.equals("PART_PERFORM",
				order.getPerformStatus())) {//部分游玩
			performStatusView.setText("部分游玩");
			performStatusView.setTextColor(Color.parseColor("#FF3300"));
		} else {
			performStatusView.setText("");
		}

		fullNameView.setText(order.getFullName());// 联系人姓名
		productNameView.setText(order.getProductName());// 产品名称_子产品名称
		suppGoodsNameView.setText(order.getSuppGoodsName());// 票档名称


		// 游玩日期
		if (!TextUtils.isEmpty(order.getOtpVisitTime())) {

			// Only the first 10 characters of the visit time are shown.
			visitTimeView.setText(order.getOtpVisitTime().substring(0, 10));
		} else {
			visitTimeView.setText("");
		}

		if (!TextUtils.isEmpty(order.getEffectiveTime())) {
			effectiveTimeView.setText(order.getEffectiveTime());
		} else {
			effectiveTimeView.setText("");
		}
		performTimeView.setText(order.getPerformTime());

		// Quantity 2 with adult 1 and child 1 gives countText "2张x" and peopleText "(成人2 儿童2)",
		// since the adult and child counts are multiplied by the ticket quantity. The middle part
		// is the total price divided by the quantity.
		String countText = order.getQuantity() + "张x";
		String unitPriceText = (order.getPrice() / order.getQuantity()) + "";
		String peopleText = "(成人" + order.getQuantity() * order.getAdult() + " 儿童"
				+ order.getQuantity() * order.getChild() + ")";

		// The red span runs from countText.length() to that plus unitPriceText.length(), so it
		// covers only the unit price, e.g. characters 3 to 6 in the example above.
		SpannableString text = new SpannableString(countText + unitPriceText + peopleText);
		// 单价标红
		text.setSpan(
				new ForegroundColorSpan(Color.RED),
				countText.length(),
				countText.length() + unitPriceText.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		quantityView.setText(text);// 游客数量

		actualQuantityView.setText(order.getActualQuantity() + "张");// 实际充值数量
		// Payment method and payment status are turned into display labels and joined with a
		// slash.
		String paymentTarget = OrderConstants.PaymentType.labelFromName(order
				.getPaymentTarget());
		String paymentStatus = OrderConstants.PaymentStatus.labelFromName(order
				.getPaymentStatus());
		paymentView.setText(paymentTarget + "/" + paymentStatus);// 支付方式_支付状态

		remarkView.setText(order.getBookingRemark());// 备注

		PassOrderDetail.EbkOrdAddressVoEntity ebkOrdAddressVo = order.getEbkOrdAddressVo();
		// The mailing section is filled only when the order carries an address; otherwise those
		// views keep their layout text.
		if (ebkOrdAddressVo != null) {
			addressNameView.setText(ebkOrdAddressVo.getFullName());// 邮寄地址_联系人
			mobileView.setText(ebkOrdAddressVo.getMobile());
			postalCodeView.setText(ebkOrdAddressVo.getPostalCode());
			receiveAddressView.setText(ebkOrdAddressVo.getReceiveAddress());
		}
		addPlayUsers(order.getPlayUserInfoList());
	}

	private void addPlayUsers(List<PassOrderDetail.PlayUserInfoListEntity> users) {
		// No travellers means no rows are added.
		if (null == users || users.isEmpty())
			return;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		int len = users.size();
		for (int i = 0; i < len; i++) {
			PassOrderDetail.PlayUserInfoListEntity user = users.get(i);//获取游客信息
			// Rows are appended in list order, and the list size is passed so the last row can
			// drop its divider.
			playUsersLayout.addView(createPlayUserView(user, i, inflater, len));
		}
	}

	/**
	 * 游客信息
	 */
	private View createPlayUserView(PassOrderDetail.PlayUserInfoListEntity playUserInfoListEntity, int index, LayoutInflater inflater, int len) {
		// Lookups below go through itemView, so ids such as username and mobile, which the
		// activity layout also uses, resolve inside the row. The local mobileView hides the field
		// of the same name.
		View itemView = inflater.inflate(R.layout.passport_user_item, null);
		TextView indexView = (TextView) itemView.findViewById(R.id.index);
		TextView nameView = (TextView) itemView.findViewById(R.id.username);
		TextView mobileView = (TextView) itemView.findViewById(R.id.mobile);

		TextView idNoView =(TextView) itemView.findViewById(R.id.identity_txt);
		TextView idTypeView =(TextView) itemView.findViewById(R.id.identity_type);

		ImageView dividerView = (ImageView) itemView.findViewById(R.id.devider);

		String idType = playUserInfoListEntity.getIdType();
		// An empty id type leaves the type label as inflated.
		if(!TextUtils.isEmpty(idType)){
			idTypeView.setText(OrderConstants.CredentialType.labelFromName(idType));
		}
		// Numbering is 1-based. For example, with three travellers the rows read 游客1 to 游客3, and
		// only the row at index 2 hides its divider.
		indexView.setText("游客" + (index + 1));
		nameView.setText(playUserInfoListEntity.getFullName());
		mobileView.setText(playUserInfoListEntity.getMobile());
		idNoView.setText(playUserInfoListEntity.getIdNo());
		if (index == len - 1) {
			dividerView.setVisibility(View.GONE);
		}
		return itemView;
	}

	private void findViews() {
		// These ids come from the activity layout; the traveller rows reuse some of the same ids
		// in their own layout.
		orderIdView = (TextView) findViewById(R.id.order_id);// 订单号
		fullNameView = (TextView) findViewById(R.id.username);// 联系人姓名
		productNameView = (TextView) findViewById(R.id.product_name_txt);// 产品名称_子产品名称
		suppGoodsNameView = (TextView) findViewById(R.id.supp_goods_name);// 票档名称
		visitTimeView = (TextView) findViewById(R.id.opt_visit_time);// 游玩日期
		effectiveTimeView = (TextView) findViewById(R.id.effective_time);

		performTimeView = (TextView) findViewById(R.id.perform_time);
		quantityView = (TextView) findViewById(R.id.product_quantity);// 游客数量
		actualQuantityView = (TextView) findViewById(R.id.product_actual_quantity);// 实际充值数量
		paymentView = (TextView) findViewById(R.id.payment);// 支付方式_支付状态
		remarkView = (TextView) findViewById(R.id.remark);// 备注
		addressNameView = (TextView) findViewById(R.id.address_name);// 邮寄地址_联系人
		mobileView = (TextView) findViewById(R.id.mobile);
		postalCodeView = (TextView) findViewById(R.id.postal_code);
		receiveAddressView = (TextView) findViewById(R.id.receive_address);
		performStatusView = (TextView) findViewById(R.id.perform_status);// 是否游玩

		playUsersLayout = (LinearLayout) findViewById(R.id.passport_users_layout);
	}

	/**
	 * 查看操作日志
	 */
	private void openJournal() {
		// Without an order from bindOrder there is no log to open.
		if (null == order)
			return;
		// The order item id, not the order id, is sent as orderItemIds, the one id that
		// OperateJournalActivity requires before it loads.
		Intent intent = new Intent(PassOrderDetailActivity.this,
				OperateJournalActivity.class);
		intent.putExtra("orderItemIds",
				String.valueOf(order.getOrderItemId()));
		startActivity(intent);
	}

}
