/*
 * Username, password and captcha login screen. onCreate runs requestSessionId, which clears the
 * stored "lvsessionid", posts for a new one, stores it, and only then calls loadValidateCode to
 * fetch the captcha image. attemptLogin checks the inputs, shows the loading dialog and calls
 * doLogin; a response with code 1 and user data writes the profile fields to preferences and, when
 * the flag is "Y", opens MainActivity and finishes this screen. A failed login shows the server
 * message or a fallback toast and reloads the captcha with errorFlag 1.
 */
package com.android.gift.ebooking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.LoginResponse;
import com.android.gift.ebooking.model.SessionIdResponse;
import com.android.gift.ebooking.model.UserModel;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.CaptchaImageTask;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.SimpleTextWatcher;
import com.alsaria.networksdk.RequestParams;

import java.util.HashSet;
import java.util.Set;

/**
 * 输入账号密码登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEdit;
	private EditText passwordEdit;
	/**
	 * Snapshots taken in attemptLogin and read later by doLogin and its callback.
	 */
	private String userName;
	private String password;
	private String validateCodeText;
	/**
	 * Set to this in onCreate and used as the Context for preferences and requests.
	 */
	private Context context;
	private ImageView clearButton;
	private ImageView captchaImage;
	private EditText validateCodeEdit;

	/**
	 * All three inputs are trimmed, so whitespace-only entries count as empty.
	 */
	private void attemptLogin() {
		// 得到登录名和密码
		userName = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		validateCodeText = validateCodeEdit.getText().toString().trim();
		// 验证
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			ToastUtils.showToastWithIcon(getApplicationContext(), "账号或密码为空", 0);
			return;
		}

		if (TextUtils.isEmpty(validateCodeText)) {
			validateCodeEdit.requestFocus();
			ToastUtils.showToastWithIcon(getApplicationContext(), "请输入验证码", 0);
			// No image yet means the earlier session or captcha fetch did not finish, so the whole
			// chain is restarted.
			if (captchaImage.getDrawable() == null) {
				requestSessionId(0);
			}
			return;
		}

		// Cancelable by outside touch; both login callbacks dismiss it.
		showCancelableDialog(true);
		//网络请求登录
		doLogin();
	}

	private void doLogin() {
		String url = "https://api.ebooking.example/cebk/router/rest.do?method=api.com.user.userLoginByUserNameAndPassword";
		//请求参数  参数1：登录名，参数2：密码
		RequestParams requestParams = new RequestParams();
		requestParams.put("userName", userName);
		requestParams.put("password", password);
		requestParams.put("validateCode", validateCodeText);
		// A fixed "2.0.0" version value is sent with every login.
		requestParams.put("version", "2.0.0");
		HttpApi.post(context, url, requestParams, new HttpCallback() {
			@Override
			public void onError(int statusCode, Throwable error) {
				LogUtil.logInfo("===onFailure===", error.toString());
				dismissDialog();
				ToastUtils.showToastWithIcon(getApplicationContext(), "无法连接到服务器", 0);

			}

			@Override
			public void onContent(String response) {
				LogUtil.logInfo("===onSuccess===", response);
				dismissDialog();
				//将登录名保存到本地
				PreferenceUtils.putString(context, "userName", userName);
				//解析json数据
				LoginResponse loginResponse = JsonUtils.fromJson(response, LoginResponse.class);
				if (loginResponse != null && loginResponse.getCode() == 1) {
					UserModel model = loginResponse.data;
					if (model != null) {
						// A set removes repeats: ids 3, 3, 7 become {"3", "7"}.
						Set<String> permissions = new HashSet<>();
						if (model.getEbkPermission() != null) {
							for (int i = 0; i < model.getEbkPermission().size(); i++) {
								permissions.add(model.getEbkPermission().get(i).getPermissionId() + "");
							}
						}
						// True only for exactly "Y"; null or any other value stores false.
						PreferenceUtils.putBoolean(context, "adminFlag", TextUtils.equals("Y", model.getAdminFlag()));
						PreferenceUtils.putStringSet(context, "permissions", permissions);
						PreferenceUtils.putString(context, "userFlag", model.getUserFlag());
						PreferenceUtils.putString(context, "userID", model.getUserId());
						PreferenceUtils.putString(context, "SpecName", model.getName());
						PreferenceUtils.putBoolean(context, "containName", model.isContainName());
						PreferenceUtils.putString(context, "supplierId", model.getSupplierId());
						PreferenceUtils.putString(context, "supplierGroupIds", model.getEbkSupplierGroupIds());
						// Without this element the three display flags are not written and keep
						// their previous values.
						if (model.ebkUserElement != null) {
							PreferenceUtils.putBoolean(context, "isShowJsj", model.ebkUserElement.showJsj);
							PreferenceUtils.putBoolean(context, "isShowJsz", model.ebkUserElement.showJszj);
							PreferenceUtils.putBoolean(context, "isShowXds", model.ebkUserElement.showXdsj);
						}
						// Any flag other than "Y" still stores the profile but stays on this
						// screen with no toast or captcha refresh, because of the return below.
						if (TextUtils.equals(model.getFlag(), "Y")) {
							// 跳转Main页面
							startActivity(new Intent(context, MainActivity.class));
							// 登录成功关闭本登录页面
							finish();
						}
						return;
					}
				}
				// 登陆失败
				String errorMsg = loginResponse == null || TextUtils.isEmpty(loginResponse.getMessage()) ?
						null : loginResponse.getMessage();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "无法连接到服务器";
				}
				ToastUtils.showToastWithIcon(getApplicationContext(), errorMsg, 0);
				// Every failed login reloads a captcha, passing 1 through to CaptchaImageTask.
				requestSessionId(1);
			}

			@Override
			public void onSuccessIntercepted(String response) {
				super.onSuccessIntercepted(response);
				// Logs after the superclass handling so interception behaviour is unchanged.
				LogUtil.logInfo("===Intercepted===", response);
			}
		});

	}

	private void initViews() {
		TextView registerTxt = (TextView) findViewById(R.id.register_txt);
		userNameEdit = (EditText) findViewById(R.id.username_edit);
		passwordEdit = (EditText) findViewById(R.id.pwd_edit);
		// A null preference leaves the field empty, since setText treats null as empty text.
		String userNamePref = PreferenceUtils.getStringOrNull(context, "userName");
		//显示保存的登录名
		userNameEdit.setText(userNamePref);
		Button loginButton = (Button) findViewById(R.id.ok_button);
		validateCodeEdit = (EditText) findViewById(R.id.validateCodeEdit);
		captchaImage = (ImageView) findViewById(R.id.validate_image);
		clearButton = (ImageView) findViewById(R.id.iv_clean);
		validateCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the editor's default done handling still run.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					attemptLogin();
				return false;
			}
		});
		clearButton.setOnClickListener(this);
		passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shown only while the trimmed password is non-empty; spaces alone keep it hidden.
				clearButton.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.GONE : View.VISIBLE);
			}
		});
		loginButton.setOnClickListener(this);
		registerTxt.setOnClickListener(this);
		captchaImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSessionId(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The ids differ, so at most one of these independent checks matches.
		if (v.getId() == R.id.ok_button) {
			attemptLogin();
		}
		if (v.getId() == R.id.register_txt) {
			ToastUtils.showToastWithIcon(getApplicationContext(), "请联系星途旅行业务产品\n经理进行开通注册账号", R.drawable.ic_info_outline_blue_500_24dp);
		}

		if (v.getId() == R.id.iv_clean) {
			passwordEdit.setText("");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must be set before initViews, which reads preferences through it.
		context = this;
		setContentView(R.layout.activity_ht_login);
		StatusBarUtils.makeStatusBarTransparent(this);
		// Written on every creation of the login screen.
		PreferenceUtils.putString(LoginActivity.this, "outMain", "Y");

		initViews();
		requestSessionId(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The typed name goes to the "name1" preference rather than to outState.
		PreferenceUtils.putString(this, "name1", userNameEdit.getText().toString());
		super.onSaveInstanceState(outState);
	}

	private void requestSessionId(final int errorFlag) {
		// Cleared first so a stale id is gone even if the request fails.
		PreferenceUtils.putString(this, "lvsessionid", null);
		HttpApi.post(this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ebk.getSessionId", null, new HttpCallback() {

			@Override
			public void onError(int statusCode, Throwable error) {
				// The typed code is cleared on both outcomes.
				validateCodeEdit.setText("");
			}

			@Override
			public void onContent(String response) {
				validateCodeEdit.setText("");
				//解析json数据
				SessionIdResponse sessionIdResponse = JsonUtils.fromJson(response, SessionIdResponse.class);
				// All four conditions must hold; otherwise no captcha is loaded and the image
				// stays as it was.
				if (sessionIdResponse != null && sessionIdResponse.getCode() == 1 && sessionIdResponse.data != null && !TextUtils.isEmpty(sessionIdResponse.data.lvsessionId)) {
					PreferenceUtils.putString(context, "lvsessionid", sessionIdResponse.data.lvsessionId);
					loadValidateCode(errorFlag);
				}
			}
		});
	}

	private void loadValidateCode(int errorFlag) {
		// Runs asynchronously, passing errorFlag and the image view to CaptchaImageTask.
		new CaptchaImageTask(this, captchaImage, errorFlag).execute("https://api.ebooking.example/cebk/router/rest.do?method=api.com.ebk.createNewValidateCode");
	}
}
