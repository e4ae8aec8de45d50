/*
 * Shared base for the app's screens. onCreate hides the title bar, records current connectivity,
 * registers a NetReceiver that keeps networkAvailable updated from connectivity broadcasts, and
 * prepares one cancelable LoadingDialog; onDestroy unregisters the receiver, calls HttpApi.cancel
 * with this activity and dismisses the dialog. showDialog, showCancelableDialog and
 * showMessageDialog all reuse that single dialog. The three activity-start overrides add a
 * right-to-left slide transition. requestStoragePermission lazily creates a PermissionHelper2, and
 * onRequestPermissionsResult forwards results to it only once it exists.
 */
package com.android.gift.ebooking.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.ToastUtils2;
import com.android.gift.ebooking.utils.y.PermissionGrantListener;
import com.android.gift.ebooking.utils.y.PermissionHelper2;
import com.android.gift.ebooking.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
	/**
	 * Instance field, so every activity has its own list; onCreate adds only the activity itself.
	 */
	protected List<BaseActivity> activities = new ArrayList<>();
	protected NetReceiver netReceiver;
	protected LoadingDialog loadingDialog;
	private PermissionHelper2 permissionHelper;
	/**
	 * Seeded in onCreate, then rewritten by NetReceiver on each connectivity broadcast.
	 */
	protected boolean networkAvailable;//网络是否可用   true:可用

	/**
	 * 设置状态栏颜色
	 */
	public static void setStatusBarColor(Activity activity, int resColor) {
		// Any Throwable, such as an unknown color resource, is swallowed and the status bar is
		// left as it was; below Lollipop nothing changes.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				// 取消设置透明状态栏,使 ContentView内容不再覆盖状态栏
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// setStatusBarColor only takes effect when the window draws system bar backgrounds
				// and the status bar is not translucent, hence both flag changes first.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(ContextCompat.getColor(activity, resColor)); //设置状态栏颜色
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Non-static inner class so onReceive can write the enclosing activity's networkAvailable
	 * field.
	 */
	public class NetReceiver extends BroadcastReceiver {
		public NetReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with any other action leave the flag untouched.
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 获取网络状态信息
				networkAvailable = NetworkUtils.isConnected(context);
			}
		}
	}

	/**
	 * 关闭loading  dialog
	 */
	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public void hideKeyboard() {
		// Nothing focused means there is no window token to pass, so the call is skipped.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
			manager.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	/**
	 * 弹出加载提示
	 */
	public void showDialog() {
		// A null message keeps whatever text the dialog already has, and touching outside does not
		// cancel it.
		showMessageDialog(null, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		networkAvailable = NetworkUtils.isConnected(this);
		// 注册广播接收者，监听网络的变化
		netReceiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered once per creation and paired with the unregister in onDestroy; removing
		// either side breaks the pairing.
		registerReceiver(netReceiver, filter);

		// On a new instance the dialog is always null here; it starts with no message and can be
		// dismissed with back.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, null);
			loadingDialog.setCancelable(true);
		}
		//加入管理中
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//网络监听取消
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		//删除请求
		HttpApi.cancel(BaseActivity.this);
		// A loading dialog still showing would leak its window.
		dismissDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Null until requestStoragePermission runs, so results for requests not made through it
		// only reach the superclass.
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called right after the start so the slide replaces the default transition; the same pair
		// is used by all three start overrides.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
										  int requestCode) {
		super.startActivityFromFragment(fragment, intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void requestStoragePermission(final PermissionCallback grantedCallback, final PermissionCallback deniedCallback) {
		if (this.permissionHelper == null) {
			this.permissionHelper = new PermissionHelper2();
		}

		// Each call builds a fresh request on the shared helper with new granted and denied
		// listeners.
		final PermissionHelper2.PermissionRequest request =
				this.permissionHelper.with(this).permission("android.permission.WRITE_EXTERNAL_STORAGE");
		request.onGranted(new PermissionGrantListener() {
			@Override
			protected void onAction() {
				if (grantedCallback != null) {
					grantedCallback.onComplete();
				}
			}
		});
		request.onDenied(new PermissionGrantListener() {
			@Override
			protected void onAction() {
				// The toast is shown before the optional denied callback, even when that callback
				// is null.
				ToastUtils2.showToast(BaseActivity.this, "请在设置-权限管理中打开存储权限避免影响更新功能");
				if (deniedCallback != null) {
					deniedCallback.onComplete();
				}
			}
		});
		// Request code 2 is what the helper receives back through onRequestPermissionsResult.
		request.request(2, "需要存储权限用于版本更新下载的更新安装包");
	}

	public void showCancelableDialog(boolean cancelable) {
		showMessageDialog(null, cancelable);
	}

	/**
	 * When the dialog is already showing, only the outside-touch setting changes; for example,
	 * showMessageDialog("A", false) while showing keeps the old message.
	 */
	public void showMessageDialog(String msg, boolean cancelable) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, msg);
			loadingDialog.setCancelable(true);
		}
		loadingDialog.setCanceledOnTouchOutside(cancelable);
		if (!loadingDialog.isShowing()) {
			if (msg != null)
				loadingDialog.setMessage(msg);
			loadingDialog.show();
		}
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Unlike hideKeyboard, this uses the given view's token and flag 0, so it works even when
		// no view has focus.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public interface PermissionCallback {
		void onComplete();
	}
}
