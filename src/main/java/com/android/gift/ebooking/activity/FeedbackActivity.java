/*
 * Feedback form where the user enters a comment and a contact mobile number. Each field is
 * validated when it loses focus and again on submit, with errors shown in the tip TextView under
 * it, while a counter tracks the comment length. A valid pair is sent with HttpApi.get; any
 * response body sets the "onSuccess" preference to "1" and closes the screen, while an error shows
 * a toast and keeps the form.
 */
package com.android.gift.ebooking.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.StringUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.CardNumberWatcher;
import com.alsaria.networksdk.RequestParams;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView scrollView;
	private TextView contentTip;
	private EditText contentEdit;
	private TextView countText;
	private TextView phoneTip;
	private EditText phoneEdit;

	/**
	 * Spaces are removed before StringUtils.isValidPhone, so "12 34" is checked as "1234".
	 */
	private void checkPhone() {
		Editable text = phoneEdit.getText();
		// Null and empty input get the same fill-in tip.
		if (text == null) {
			phoneTip.setText("请填写联系手机");
			phoneTip.setVisibility(View.VISIBLE);
			return;
		}
		String phone = text.toString();
		if (TextUtils.isEmpty(phone)) {
			phoneTip.setText("请填写联系手机");
			phoneTip.setVisibility(View.VISIBLE);
			return;
		}
		phone = phone.replaceAll(" ", "");
		if (StringUtils.isValidPhone(phone)) {
			phoneTip.setVisibility(View.GONE);
		} else {
			phoneTip.setText("请正确填写11位境内手机号");
			phoneTip.setVisibility(View.VISIBLE);
		}
	}

	private void checkContent() {
		String content = contentEdit.getText().toString();
		// Length is counted in chars: "" gets the fill-in tip, "abcd" (4) gets the at-least-5 tip,
		// and five or more hides it.
		boolean valid = content.length() >= 5;
		if (valid) {
			contentTip.setVisibility(View.GONE);
		} else if (content.length() == 0) {
			contentTip.setText("请填写反馈意见");
			contentTip.setVisibility(View.VISIBLE);
		} else {
			contentTip.setText("内容不少于5个字");
			contentTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvSubmit:
				submitFeedback();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class repeats this request; both run before setContentView, which is what the
		// window feature needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorStatusBar));

		initActionBar();
		//初始化ui
		initViews();
	}

	private void initActionBar() {
		ActionBarView actionBarView = (ActionBarView) findViewById(R.id.ablTitle);
		actionBarView.getBackView().setVisibility(View.VISIBLE);
		actionBarView.getTitleView().setVisibility(View.VISIBLE);
		actionBarView.getTitleView().setText("意见反馈");
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		contentTip = (TextView) findViewById(R.id.tvContentTip);
		contentEdit = (EditText) findViewById(R.id.etContent);
		countText = (TextView) findViewById(R.id.tvCountText);
		phoneTip = (TextView) findViewById(R.id.tvPhoneTip);
		phoneEdit = (EditText) findViewById(R.id.etPhone);

		findViewById(R.id.tvSubmit).setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The "/500" is label text only; this watcher does not limit input.
				countText.setText(editable.length() + "/500");
			}
		});
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				// Gaining focus clears the tip so the user can type; losing it re-validates.
				if (focus) {
					contentTip.setVisibility(View.GONE);
				} else {
					checkContent();
				}
			}
		});
		phoneEdit.addTextChangedListener(new CardNumberWatcher(phoneEdit));
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
					// When more content lies below, the view scrolls down 130 dp converted to
					// pixels and focus is requested again on the phone field; the tip is only
					// hidden when no scroll is possible.
					if (scrollView.canScrollVertically(1)) {
						scrollView.scrollBy(0, DensityUtils.dpToPx(FeedbackActivity.this, 130));
						phoneEdit.requestFocus();
					} else {
						phoneTip.setVisibility(View.GONE);
					}
				} else {
					checkPhone();
				}
			}
		});
	}

	private void submitFeedback() {
		// Both checks run first so both tips update, then the same rules are re-applied to the raw
		// values to decide whether to send.
		checkContent();
		checkPhone();
		String content = contentEdit.getText().toString();
		// Spaces are stripped the same way as in checkPhone so both agree on validity.
		String phone = phoneEdit.getText().toString().replaceAll(" ", "");
		if (content.length() < 5 || !StringUtils.isValidPhone(phone)) {
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("content", content);
		requestParams.put("mobileNumber", phone);
		String url = "https://api.ebooking.example/usso/router/rest.do?method=api.com.other.subSuggest";
		// Parameters are sent through HttpApi.get; submitCallback handles both outcomes.
		HttpApi.get(FeedbackActivity.this, url, requestParams, submitCallback);
	}

	/**
	 * Created with the activity, so every submit shares this one callback.
	 */
	private final HttpCallback submitCallback = new HttpCallback() {
		@Override
		public void onError(int statusCode, Throwable error) {
			ToastUtils.showToast(FeedbackActivity.this, "哎呀，网络不给力\n请稍后再试试吧");
		}

		@Override
		public void onContent(String response) {
			// The response body is not inspected; any content counts as success.
			PreferenceUtils.putString(FeedbackActivity.this, "onSuccess", "1");
			finish();
		}
	};
}
