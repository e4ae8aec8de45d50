/*
 * Hosts the home screen: four tab fragments switched by a RadioGroup, a back key that must be
 * pressed twice to quit, and three background requests started from onCreate. switchFragment keeps
 * exactly one tab's fragment visible. It hides currentFragment, adds each fragment under its tag
 * the first time its tab is chosen, and shows it afterwards. A restored activity finds its
 * fragments again by those same tags. The startup requests register the push device, set the
 * notify tab's badge from the unread announcement count, and save the user's alert-time settings
 * to preferences.
 */
package com.android.gift.ebooking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.format.NumberUtil;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.fragment.MineFragment;
import com.android.gift.ebooking.fragment.NotifyFragment;
import com.android.gift.ebooking.fragment.OrderFragment;
import com.android.gift.ebooking.model.AnnouncementCountModelResponse;
import com.android.gift.ebooking.model.UserAlertTimeModel;
import com.android.gift.ebooking.model.UserAlertTimeResponse;
import com.android.gift.ebooking.product.ui.ProductFragment;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.LogUtil;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.view.MyRadioButton;
import com.alsaria.networksdk.RequestParams;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private OrderFragment orderFragment;
	private ProductFragment productFragment;
	private NotifyFragment notifyFragment;
	private MineFragment mineFragment;
	/**
	 * The fragment shown last; switchFragment hides it before showing another.
	 */
	private Fragment currentFragment;

	private MyRadioButton orderTab;
	private MyRadioButton productTab;
	private MyRadioButton notifyTab;
	private MyRadioButton mineTab;

	/**
	 * Fixed order: 0 order, 1 product, 2 notify, 3 mine. setTabBadge, setOrderTabBadge,
	 * onNewIntent and the announcement badge all index into it this way.
	 */
	private MyRadioButton[] tabs;

	/**
	 * Each tag is used both to add a fragment and to find it again, after a restore or inside
	 * switchFragment.
	 */
	private String orderFragmentTag = "orderFragment";
	private String productFragmentTag = "productFragment";
	private String notifyFragmentTag = "notifyFragment";
	private String mineFragmentTag = "mineFragment";

    /**
     * Set by the first back press and cleared two seconds later by ExitHandler. A second press
     * while it is still true quits.
     */
    private boolean exitPending = false;

    private void resetExitPending() {
        exitPending = false;
    }

    private final Handler handler = new ExitHandler(this);

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a destroyed
     * activity alive. The reset is skipped once the activity is gone or finishing.
     */
    private static class ExitHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        private ExitHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.resetExitPending();
            }
        }
    }

    private void initTabs() {
        RadioGroup rgTabs = (RadioGroup) findViewById(R.id.main_tab);
        orderTab = (MyRadioButton) findViewById(R.id.order_btn);
        notifyTab = (MyRadioButton) findViewById(R.id.notify_btn);
        productTab = (MyRadioButton) findViewById(R.id.product_btn);
        mineTab = (MyRadioButton) findViewById(R.id.mine_btn);

        tabs = new MyRadioButton[]{orderTab, productTab, notifyTab, mineTab};
        rgTabs.setOnCheckedChangeListener(this);
    }

    /**
     * Network errors are ignored, so the stored preferences keep their previous values.
     */
    private void fetchUserAlertTime() {
        RequestParams params = new RequestParams();
        params.put("userId", PreferenceUtils.getStringOrNull(MainActivity.this, "userID"));
        params.put("userFlag", PreferenceUtils.getStringOrNull(MainActivity.this, "userFlag"));

        HttpApi.get(MainActivity.this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.user.getUserAlertTimeByUserId", params, new HttpCallback() {
            @Override
            public void onError(int statusCode, Throwable error) {
            }

            @Override
            public void onContent(String content) {
                UserAlertTimeResponse response = JsonUtils.fromJson(content, UserAlertTimeResponse.class);
                // Settings are saved only when the code is 1 and the data is present and reports
                // success.
                if (response != null && response.getCode() == 1 && response.data != null && response.data.isSuccess()) {
                    UserAlertTimeModel model = response.data;
                    // An alert type of ALL turns real-time notification on; any other type turns
                    // it off.
                    if (TextUtils.equals("ALL", model.getUserAlertTimeVo().getAlertType())) {
                        PreferenceUtils.putBoolean(MainActivity.this, "isRealTimeNotify", true);
                    } else {
                        PreferenceUtils.putBoolean(MainActivity.this, "isRealTimeNotify", false);
                    }
                    // The start and end times are stored as ints parsed by NumberUtil.parseInt.
                    PreferenceUtils.putInt(MainActivity.this, "startNotifyTime", NumberUtil.parseInt(model.getUserAlertTimeVo().getStartTime()));
                    PreferenceUtils.putInt(MainActivity.this, "endNotifyTime", NumberUtil.parseInt(model.getUserAlertTimeVo().getEndTime()));
                }
            }
        });
    }

    private void fetchAnnouncementCount() {
        RequestParams params = new RequestParams();
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
        HttpApi.get(MainActivity.this, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.announcement.getEbkAnnouncementCount", params, new HttpCallback() {
            @Override
            public void onError(int statusCode, Throwable error) {
            }

            @Override
            public void onContent(String content) {
                AnnouncementCountModelResponse response = JsonUtils.fromJson(content, AnnouncementCountModelResponse.class);
                if (response != null && response.getCode() == 1 && response.data != null) {
                    // notify_count holds the number of announcements already read. For example, 3
                    // read of 5 total shows the badge, and 5 of 5 hides it.
                    int readCount = SpUtils.getInt(MainActivity.this, "notify_count");
                    // 有未读公告时显示通知标签的角标
                    tabs[2].setShowBadge(readCount < response.data.totalNum);
                }
            }
        });
    }

    /**
     * The first press arms exitPending, shows the hint and schedules the reset message in 2000 ms.
     * A press before that reset finishes every activity in the inherited activities list, not only
     * this one.
     */
    public void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), "再按一次退出E-BOOKING", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2 * 1000);
        } else {
            for (BaseActivity activity : activities) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each tab sets its own status bar colour before switching; the order tab's colour matches
        // the one set in onCreate.
        switch (checkedId) {
            case R.id.order_btn:
                StatusBarUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_ff3ec5c5));
                switchFragment(orderTab);
                break;
            case R.id.product_btn:
                StatusBarUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_ffe87c5b));
                switchFragment(productTab);
                break;
            case R.id.notify_btn:
                StatusBarUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_ffe87c5b));
                switchFragment(notifyTab);
                break;
            case R.id.mine_btn:
                StatusBarUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_mine_status_bar));
                switchFragment(mineTab);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_g);
        StatusBarUtils.setStatusBarColor(MainActivity.this, ContextCompat.getColor(MainActivity.this, R.color.color_ff3ec5c5));
        // Marks in preferences that the main screen is open.
        PreferenceUtils.putString(this, "outMain", "N");
        initTabs();
        // A restored activity gets its tabs' fragments back from the FragmentManager; they are
        // taken up rather than added again.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            orderFragment = (OrderFragment) fragmentManager.findFragmentByTag(orderFragmentTag);
            productFragment = (ProductFragment) fragmentManager.findFragmentByTag(productFragmentTag);
            notifyFragment = (NotifyFragment) fragmentManager.findFragmentByTag(notifyFragmentTag);
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag(mineFragmentTag);
        }
        // This runs with currentFragment still null, so nothing is hidden; the order fragment is
        // added unless it was restored.
        switchFragment(orderTab);
        // The three requests are independent, and their callbacks only touch preferences and the
        // badge, so their order does not matter.
        registerDevice(MainActivity.this);
        fetchAnnouncementCount();
        fetchUserAlertTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the default handling that would close this
            // activity never runs.
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra means tab 0. Indices outside 0 to 3 are ignored. performClick on a radio
        // button checks it, and the group then calls onCheckedChanged to switch fragments.
        int homeTab = intent.getIntExtra(OrderConstants.homeTabKey, 0);
        if (homeTab >= 0 && homeTab < tabs.length) {
            tabs[homeTab].performClick();
        }
    }

	/**
	 * Registration is sent only when the user id, the user flag and the push registration id are
	 * all non-empty. The reply is ignored.
	 */
	private void registerDevice(Context ctx) {
		String userid = PreferenceUtils.getStringOrNull(ctx, "userID");
		String userFlag = PreferenceUtils.getStringOrNull(ctx, "userFlag");
		String regId = MiPushClient.getRegId(ctx);
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(userFlag) && !TextUtils.isEmpty(regId)) {
			RequestParams params = new RequestParams();
			params.put("userId", userid);
			params.put("userFlag", userFlag);
			params.put("regId", regId);
			LogUtil.log("InitDevice", "regId:" + regId);
			HttpApi.post(ctx, "https://api.ebooking.example/cebk/router/rest.do?method=api.com.ebk.initUserDevice", params, new HttpCallback() {
				@Override
				public void onError(int statusCode, Throwable error) {

				}

				@Override
				public void onContent(String content) {

				}
			});
		}
	}


	/**
	 * Index 0 is the order tab.
	 */
	public void setOrderTabBadge(boolean isShow) {
		tabs[0].setShowBadge(isShow);
	}

    /**
     * A tab whose fragment field is null gets a new fragment added under its tag. Otherwise, when
     * something was showing, the fragment is looked up by tag and shown. For example, going from
     * order to product the first time hides order and adds product. Going back to order hides
     * product and shows order again. Choosing the tab that is already current hides and then shows
     * the same fragment, so it stays visible.
     */
    public void switchFragment(View view) {
        if (view == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (view == orderTab) {
            if (orderFragment == null) {
                orderFragment = new OrderFragment();
                transaction.add(R.id.fragment_container, orderFragment, orderFragmentTag);
            } else {
                if (currentFragment != null) {
                    orderFragment = (OrderFragment) fragmentManager.findFragmentByTag(orderFragmentTag);
                    transaction.show(orderFragment);
                }
            }
            currentFragment = orderFragment;
        }
        if (view == productTab) {
            if (productFragment == null) {
                productFragment = new ProductFragment();
                transaction.add(R.id.fragment_container, productFragment, productFragmentTag);
            } else {
                if (currentFragment != null) {
                    productFragment = (ProductFragment) fragmentManager.findFragmentByTag(productFragmentTag);
                    transaction.show(productFragment);
                }
            }
            currentFragment = productFragment;
        }

        if (view == notifyTab) {
            if (notifyFragment == null) {
                notifyFragment = new NotifyFragment();
                transaction.add(R.id.fragment_container, notifyFragment, notifyFragmentTag);
			} else {
				if (currentFragment != null) {
					notifyFragment = (NotifyFragment) fragmentManager.findFragmentByTag(notifyFragmentTag);
					transaction.show(notifyFragment);
				}
			}
            currentFragment = notifyFragment;
        }
        if (view == mineTab) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                transaction.add(R.id.fragment_container, mineFragment, mineFragmentTag);
            } else {
                if (currentFragment != null) {
                    mineFragment = (MineFragment) fragmentManager.findFragmentByTag(mineFragmentTag);
                    transaction.show(mineFragment);
                }
            }
            currentFragment = mineFragment;
        }
        transaction.commit();
    }

    public void setTabBadge(int tabIndex, boolean showDotView) {
        // Indices outside 0 to 3 are ignored, matching the four-entry tabs array.
        if (tabIndex >= 0 && tabIndex <= 3) {
            tabs[tabIndex].setShowBadge(showDotView);
        }
    }
}
