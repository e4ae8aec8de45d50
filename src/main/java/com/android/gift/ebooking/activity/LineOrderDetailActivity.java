/*
 * Shows the detail of one line-order certificate and lets a pending one be accepted or rejected.
 * onCreate reads order id, certificate id and status from the launching Intent, maps the status to
 * an icon index and sets the title, then initViews looks up every view and starts the POST
 * request. requestCallback stores the parsed OrderDetailModel in orderDetail and hands it to
 * showOrderDetail, which fills the fields, the price summary and one row per visitor. A failure
 * shows the retry panel, and its button repeats the request. The action buttons open a
 * CertifyStatusDialog whose submit returns result 100 and closes the screen.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.model.OrderDetailModel;
import com.android.gift.ebooking.model.OrderDetailResponse;
import com.android.gift.ebooking.model.PriceModel;
import com.android.gift.ebooking.model.VisitorModel;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.CertifyStatusDialog;
import com.android.gift.ebooking.view.UserView;
import com.android.gift.ebooking.view.dialog.MessageDialog;
import com.alsaria.networksdk.RequestParams;

/**
 * 线路订单详情
 */
public class LineOrderDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Both ids come unchanged from the Intent and are sent as request parameters; orderId is also
	 * what the order number field shows.
	 */
	private String orderId;  
	private String certifId; 
	// 该单状态 CREATE、ACCEPT、REJECT、CANCEL
	private String certifStatus; 
	// 订单详情数据
	OrderDetailModel orderDetail;  

	private LoadingView loadingView;
	/**
	 * Index into statusIcons: CREATE 0, ACCEPT 1, REJECT 2, CANCEL 3. Any other Intent status
	 * leaves it at its default 0.
	 */
	private int statusIndex;
	// 状态图标
	private int[] statusIcons = { R.drawable.img_order_confirmed_alsaria, R.drawable.img_order_accepted,
			R.drawable.img_order_reject, R.drawable.img_order_canceled };
	
	/**
	 * detailLayout is hidden for pending certificates and shown otherwise; visitorContainer holds
	 * a single UserView that is rebuilt on every successful load.
	 */
	private LinearLayout detailLayout, visitorContainer;
	/**
	 * 确认单相关控件
	 */
	private TextView contactText, paymentTargetText, productNameText, orderIdText, faxMemoText,certifTypeTitleText,
			visitDateText, priceText, paymentStatusText, certifTypeText,
			memoText, addressText, pickupLabel,actuallyPriceText,
			confirmTimeText,confirmUserText,
			modifNotesText;

	/**
	 * Header and footer both get the same status drawable from statusIcons.
	 */
	private ImageView headerIcon, footerIcon;
	/** 请求返回默认回调处理   */
	public HttpCallback requestCallback = new HttpCallback() {
		
		@Override
		public void onContent(String content) {
			// A null parse result, a code other than 1 or missing data all count as failure, even
			// when the HTTP call itself succeeded.
			OrderDetailResponse result = JsonUtils
					.fromJson(content,OrderDetailResponse.class);
			if (result == null || result.getCode() != 1
					|| result.data == null) {
				dismissDialog();
				showRetryView();
				new MessageDialog.Builder(LineOrderDetailActivity.this).setMessage("数据查询失败").build().show();
				return;
			}
			// Stored before showOrderDetail runs, because formatPriceLine reads the adult, child
			// and room-difference counts from this field rather than from its argument.
			orderDetail = result.data;
			showOrderDetail(orderDetail);
		}

		@Override
		public void onError(int status, Throwable error) {
			LogUtil.log("LineOrderDetailActivity",error.getMessage());
			dismissDialog();
			showRetryView();
			new MessageDialog.Builder(LineOrderDetailActivity.this).setMessage("加载数据失败").build().show();
			
		}
		@Override
		public void onSuccessIntercepted(String content) {
			// After the superclass handling, this only clears the dialog and shows the retry
			// panel; unlike the other failure paths it shows no message.
			super.onSuccessIntercepted(content);
			dismissDialog();
			showRetryView();
		}
	};
	CertifyStatusDialog.OnSubmitListener dialogCallback = new CertifyStatusDialog.OnSubmitListener() {

		@Override
		public void onSubmitted() {
			// Result code 100 goes back to the caller once the dialog reports a submit, and then
			// this screen closes.
			setResult(100);
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_order_detail);
		StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this,
				R.color.bg));
		// 从Intent获取参数
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		certifId = intent.getStringExtra("certifId");
		certifStatus = intent.getStringExtra("certifStatus");
		// The index set here is only used later by showOrderDetail for both icons; setupTitle and
		// initViews read certifStatus directly.
		parseCertifStatus(certifStatus);
		setupTitle();
		// initViews ends by starting the request, so every view is found before any callback can
		// touch it.
		initViews();
	}

	/**
	 * 该单状态转图标的中间值数字，
	 * 
	 * @param certifStatus
	 */
	private void parseCertifStatus(String certifStatus) {
		// TextUtils.equals is null-safe, so a missing extra matches none of these and the index
		// stays 0; the four strings are distinct, so at most one branch assigns.
		if (TextUtils.equals(certifStatus, "CREATE"))
			statusIndex = 0;
		if (TextUtils.equals(certifStatus, "ACCEPT"))
			statusIndex = 1;
		if (TextUtils.equals(certifStatus, "REJECT"))
			statusIndex = 2;
		if (TextUtils.equals(certifStatus, "CANCEL"))
			statusIndex = 3;
	}

	/**
	 * 初始化所需的view，然后执行loadOrderDetail()
	 */
	private void  initViews(){
		loadingView = (LoadingView) findViewById(R.id.orderLoadingView);
		// Stays hidden until a load ends; showOrderDetail and showRetryView both make it visible
		// again.
		loadingView.setVisibility(View.GONE);
		
		visitorContainer = (LinearLayout) findViewById(R.id.userContainer);
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);

		// 确认单相关控件
		headerIcon = (ImageView) findViewById(R.id.confirmedIcon);
		memoText = (TextView) findViewById(R.id.memoText);
		confirmTimeText = (TextView) findViewById(R.id.confirmTime);
		certifTypeTitleText =(TextView) findViewById(R.id.certifTypeTitleText);
		confirmUserText =(TextView)findViewById(R.id.confirmUser);
		productNameText = (TextView) findViewById(R.id.productNameText);
		orderIdText = (TextView) findViewById(R.id.orderIdText);
		
		findViewById(R.id.tv_visit_people).setVisibility(View.GONE);
		visitDateText = (TextView) findViewById(R.id.visitDateText);
		priceText = (TextView) findViewById(R.id.priceText);
		actuallyPriceText = (TextView) findViewById(R.id.actuallyPriceText);
		contactText = (TextView) findViewById(R.id.contactText);
		paymentTargetText = (TextView) findViewById(R.id.paymentTargetText);
		paymentStatusText = (TextView) findViewById(R.id.paymentStatusText);
		faxMemoText = (TextView) findViewById(R.id.faxMemoText);
		addressText = (TextView) findViewById(R.id.addressText);
		modifNotesText =(TextView)findViewById(R.id.modifNotesText);
		pickupLabel = (TextView) findViewById(R.id.pickupText);
		
		
		Button acceptButton = (Button) findViewById(R.id.acceptButtonConfirmed);
		// In onClick, the agree-cancel button is handled the same way as the accept button.
		Button agreeCancelButton = (Button) findViewById(R.id.cancelButtonConfirmed1);
		Button rejectButton = (Button) findViewById(R.id.cancelButtonConfirmed2);
		// The bottom action panel is shown only when the Intent status is CREATE, so processed
		// certificates offer no buttons.
		View bottomView = findViewById(R.id.bottomLayout);
		certifTypeText = (TextView) findViewById(R.id.certifTypeText);
		footerIcon = (ImageView) findViewById(R.id.footerIcon);

		// 只有待处理时显示底部面板
		bottomView.setVisibility(TextUtils.equals(certifStatus, "CREATE") ? View.VISIBLE
				: View.GONE);
		// 按钮绑定监听器
		rejectButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		agreeCancelButton.setOnClickListener(this);
		// 加载数据详情
		loadOrderDetail();

	}
	private void setupTitle() {
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.actionbar);
		
		actionBar.getLeftView().setVisibility(View.VISIBLE);
		actionBar.getTitleView().setVisibility(View.VISIBLE);
		
		// CREATE gives the pending title; any other status, including null, gives the processed
		// title.
		if (TextUtils.equals(certifStatus, "CREATE"))
			actionBar.getTitleView().setText("线路待处理详情");
		else {
			actionBar.getTitleView().setText("线路已处理详情");
		}
	}

	/**
	 * 按钮事件监听  接受或拒绝订单
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 接受订单
		case R.id.acceptButtonConfirmed:
		// Agreeing to a cancellation submits the same ACCEPT status as accepting the order.
		case R.id.cancelButtonConfirmed1:
			// The current orderDetail is passed in, and it is only assigned after a successful
			// response.
			CertifyStatusDialog acceptDialog = new CertifyStatusDialog(
					LineOrderDetailActivity.this, orderDetail, "ACCEPT", R.style.dialog);
			acceptDialog.setSubmitListener(dialogCallback);
			acceptDialog.show();
			break;
		// 拒绝订单
		case R.id.cancelButtonConfirmed2:
			CertifyStatusDialog rejectDialog = new CertifyStatusDialog(
					LineOrderDetailActivity.this, orderDetail, "REJECT", R.style.dialog);
			rejectDialog.setSubmitListener(dialogCallback);
			rejectDialog.show();
			break;
		}
	}

	/**
	 *  加载详细订单数据
	 */
	final void loadOrderDetail() {
		// networkAvailable comes from the base class; with no network the retry panel appears at
		// once and no request is sent.
		if (networkAvailable) {
			String orderDetailUrl = "https://api.travel.example/ebk/router/rest.do?method=api.com.certify.findEbkCertifyByOrderIdAndCertifyId";
			showCancelableDialog(false);
			RequestParams params = new RequestParams();
			params.put("orderId", orderId);
			params.put("certifId", certifId);
			// userFlag is read from preferences and is null when it was never stored.
			params.put("userFlag",PreferenceUtils.getStringOrNull(getApplicationContext(),"userFlag"));
			params.put("version", "2.0.0");
			// The response arrives asynchronously in requestCallback, and the callback paths
			// dismiss the dialog shown above.
			HttpApi.post(this,orderDetailUrl, params, requestCallback);
		}else{
			showRetryView();
		}
	}

	/**
	 * 拼接加载数据
	 */
	private void showOrderDetail(OrderDetailModel order) {
		if (order == null) {
			dismissDialog();
			return;
		} else {
			// This is the success state: the loading view is shown with its error view hidden and
			// child 1 visible, the reverse of showRetryView.
			loadingView.setVisibility(View.VISIBLE);
			loadingView.getErrorView().setVisibility(View.GONE);
			loadingView.getChildAt(1).setVisibility(View.VISIBLE);
			StringBuilder priceString = new StringBuilder();
			// Each price entry becomes one summary followed by a space; for example, entries
			// giving "成人2份;" and "3份" produce "成人2份; 3份 ".
			for (PriceModel model : order.getEbkCertifTimePriceList()) {
				priceString.append(formatPriceLine(model) + " ");
			}
			// 未处理
			if (TextUtils.equals(order.getCertifStatus(), "CREATE")) {
				detailLayout.setVisibility(View.GONE);
				//线路申请取消详情
				if(TextUtils.equals(order.getCertifType(),"ENQUIRY_CANCEL")&&
						(TextUtils.equals(order.getParentCategoryId(), "5") ||
								TextUtils.equals(order.getParentCategoryId(), "14"))){
					// Only an ENQUIRY_CANCEL certificate whose parent category id is "5" or "14"
					// shows the cancellation panel.
					findViewById(R.id.bottomCancelLayout).setVisibility(View.VISIBLE);
					
				}else{
					// Every other pending certificate shows the view with this numeric id instead.
					findViewById(2131493017).setVisibility(View.VISIBLE);
				}
				
			} else {
				detailLayout.setVisibility(View.VISIBLE);
			}
			// Any exception while binding is caught. Fields set before the failing line keep their
			// values, and the user is told that the data could not be shown in full.
			try {
				productNameText.setText(order.getProductName()+"("+
						order.getSuppGoodsName()+")");
				orderIdText.setText(orderId);
				visitDateText.setText(order.getVisitDate());
				priceText.setText(Html.fromHtml(priceString.toString()));
				actuallyPriceText.setText(Html.fromHtml("<font color=\"#EC5B15\">¥"+order.getActuallyPriceYuan()+"</font>"));
				contactText.setText(order.getContactName() + "/"
						+ order.getContactMobile());
				// Payment status comes from the first certificate item only; when there are no
				// items, the text keeps its layout default.
				if(order.getEbkCertifItemList()!=null&&
						!order.getEbkCertifItemList().isEmpty()&&
						order.getEbkCertifItemList().get(0)!=null){
					// Only "PAYED" reads as paid. Any other value, null included, is shown in
					// orange as unpaid.
					if(TextUtils.equals(order.getEbkCertifItemList()
							.get(0).getPaymentStatus(),"PAYED"))
							paymentStatusText.setText("已付款");
					else{
						paymentStatusText.setText(Html.fromHtml("<font color=\"#EC5B15\">未付款</font>"));
					}
				}
				paymentTargetText.setText(order.getPaymentTargetCN());
				faxMemoText.setText(String.valueOf(order.getFaxMemo()));
				pickupLabel.setText("上车地点：");
				addressText.setText(order.getAddress());
				modifNotesText.setText(order.getModifNotes());
				// statusIndex comes from the Intent status rather than from
				// order.getCertifStatus(), so both icons follow what the caller passed.
				headerIcon.setImageResource(statusIcons[statusIndex]);
				memoText.setText(order.getMemo() == null ? "" : order.getMemo().trim());
				certifTypeTitleText.setText(order.getCertifTypeNameCN()+"单");
				confirmUserText.setText(order.getConfirm_user());
				confirmTimeText.setText(order.getComfirm_time());
				certifTypeText.setText(order.getCertifTypeNameCN()+"单");
				footerIcon.setImageResource(statusIcons[statusIndex]);
				// The visitor count sizes the UserView, which creates that many rows tagged
				// userView0, userView1 and so on.
				int childCount = order.getEbkCertifPersonList().size();
				UserView container = new UserView(LineOrderDetailActivity.this,childCount);
				// Clearing first keeps a reload from adding a second UserView beside the old one.
				visitorContainer.removeAllViews();
				visitorContainer.addView(container);
				for (int i = 0; i < childCount; i++) {
					VisitorModel visitor = order
							.getEbkCertifPersonList().get(i);
					// Row tags are 0-based, while the number passed on is 1-based for display and
					// for the separator check.
					bindVisitor(container.findViewWithTag("userView" + i), visitor,
							i + 1, childCount);
				}
				dismissDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
				dismissDialog();
				new MessageDialog.Builder(LineOrderDetailActivity.this).setMessage("数据查询失败").build().show();
			}
		}

	}
	
	/**
	 * Builds one price-entry summary. The "0" checks use the entry's settlement prices, while the
	 * counts come from the whole order held in orderDetail.
	 */
	private String formatPriceLine(PriceModel item) {
		String adultString = item.getSettlementPriceA1Yuan();
		String childString = item.getSettlementPriceC1Yuan();
		String roomDifferString = item.getSettlementPriceA2Yuan();
		String detail;// 详情数量数据
		String timePriceYuan = item.getSettlementPriceYuan();
		StringBuilder builder = new StringBuilder();
		// 成人、儿童、房差都没有价格时按总份数显示
		if (TextUtils.equals(adultString, "0")
				&& TextUtils.equals(childString, "0")
				&& TextUtils.equals(roomDifferString, "0")) {
			// When the adult, child and room-difference prices are all "0", only the quantity is
			// shown: quantity 2 with total "150" gives "2份", and a total of "0" gives "".
			detail = TextUtils.equals(timePriceYuan, "0") ? "" : item
					.getQuantity() + "份";
			builder.append(detail);
		}
		// Each non-zero price adds its label, the order-wide count and ";". For example, adult
		// "80" with an adult quantity of 2 gives "成人2份;".
		if (!TextUtils.equals(adultString, "0")) {
			detail = TextUtils.equals(adultString, "0") ? null
					: "成人" + orderDetail.getAdultQuantity()
							+ "份";
			detail += ";";
			builder.append(detail);
		}
		if (!TextUtils.equals(childString, "0")) {
			detail = TextUtils.equals(childString, "0") ? null
					: "儿童" + orderDetail.getChildQuantity()
							+ "份";
			detail += ";";
			builder.append(detail);
		}
		if (!TextUtils.equals(roomDifferString, "0")) {
			detail = TextUtils.equals(roomDifferString, "0") ? null
					: "房差"
							+ orderDetail.getRoomDifferQuantity()
							+ "份";
			detail += ";";
			builder.append(detail);
		}
		// Trimming removes only outer whitespace; the trailing ";" stays.
		return builder.toString().trim();

	}
	/**
	 * Fills one visitor row inside the UserView; number is the 1-based position and total is the
	 * visitor count.
	 */
	private void bindVisitor(View container, VisitorModel visitor, int number,
			int total) {
		TextView userName = (TextView) container
				.findViewById(R.id.userNameText);
		TextView mobileText = (TextView) container
				.findViewById(R.id.mobileText);
		TextView idText = (TextView) container.findViewById(R.id.idText);
		TextView idTypeText = (TextView) container
				.findViewById(R.id.idTypeText);

		View lineView = container.findViewById(R.id.spaceLineV);
		// number is 1-based, so the separator is hidden only under the last visitor.
		lineView.setVisibility(number == total ? View.GONE : View.VISIBLE);

		userName.setText(visitor.getName());
		mobileText.setText(visitor.getMobile());
		idText.setText(visitor.getIdNo());
		// The stored id type name is shown through the label that OrderConstants maps it to.
		idTypeText.setText(OrderConstants.CredentialType.labelFromName(visitor.getIdType()));		
		TextView visitorIndexView = (TextView) container.findViewById(R.id.visitorIndexText);
		// For example, the second row reads "游客2".
		visitorIndexView.setText("游客" + number);
	}
	
	/**
	 * 显示重试view
	 * */
	final void showRetryView() {
		// This is the error state of the loading view: child 1 is hidden and the error view with
		// its retry button is shown.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.getChildAt(1).setVisibility(View.GONE);
		loadingView.getErrorView().setVisibility(View.VISIBLE);
		Button retryButton = (Button) loadingView.getErrorView().findViewById(
				R.id.btn_retry);
		// setOnClickListener replaces any earlier listener, so repeated failures never stack up
		// reloads.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadOrderDetail();
			}
		});
	}
	
}
