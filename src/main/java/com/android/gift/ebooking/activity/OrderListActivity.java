/*
 * Shows the orders of one category, chosen by the type extra, across four pages of
 * OrderListFragment in a lazy view pager with radio-button tabs. Every fragment gets its page
 * position and the same category id derived from the type. Tabs and pager are kept in step both
 * ways: a tab click moves the pager, and the indicator's page listener checks the matching tab.
 * The search button opens the search screen with the same type.
 */
package com.android.gift.ebooking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.fragment.OrderListFragment;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.FragmentViewPagerAdapter;
import com.android.gift.ebooking.view.LazyViewPager;
import com.android.gift.ebooking.view.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表页面。 1、酒店订单 2、线路订单 3、门票订单
 *
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioButton tabButton0;
	private RadioButton tabButton1;
	private RadioButton tabButton2;
	private RadioButton tabButton3;
	private RadioGroup tabGroup;

	private LazyViewPager viewPager;

	// 订单类型，1=酒店订单,2=线路订单,3=门票订单
	private int categoryType;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		StatusBarUtils.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.title_bg_color));
		// Must run before the fragments are built, since getCategoryId reads categoryType.
		readType();

		OrderListFragment fragment;
		// Positions 0 to 3 line up with tab0 to tab3 and with the indices used in onClick and
		// selectTab.
		for (int i = 0; i < 4; i++) {
			fragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isSearch", false);
			bundle.putInt("position", i);
			bundle.putInt("categoryId", getCategoryId());
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}

		viewPager = (LazyViewPager) findViewById(R.id.viewpager);
		PageIndicator indicator = (PageIndicator) findViewById(R.id.weak_timer_indicator);

		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), viewPager, fragments);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// Page changes reported through the indicator check the matching tab and record the page
		// in currentPage.
		indicator.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		initActionBar();
		findViews();
		bindListeners();
	}

	/**
	 * 按订单类型获取分类ID
	 *
	 * @return
	 */
	private int getCategoryId() {
		// Maps the order type to the category id sent to each fragment. For example, ROUTE_ORDER
		// yields 14, and a type that matches none of the cases keeps the default of 1.
		int id = 1;// 默认为酒店订单
		switch (categoryType) {
			case LayoutItem.HOTEL_ORDER:
				id = 1;
				break;
			case LayoutItem.ROUTE_ORDER:
				id = 14;
				break;
			case LayoutItem.TICKET_ORDER:
				id = 5;
				break;
			default:
				break;
		}
		return id;
	}

	private void initActionBar() {
		ActionBarView actionbar = (ActionBarView) findViewById(R.id.actionbar);
		actionbar.getTitleView().setVisibility(View.VISIBLE);
		// An unmatched type leaves the title text as the layout sets it.
		switch (categoryType) {
			case LayoutItem.HOTEL_ORDER:
				actionbar.getTitleView().setText("酒店订单");
				break;
			case LayoutItem.ROUTE_ORDER:
				actionbar.getTitleView().setText("线路订单");
				break;
			case LayoutItem.TICKET_ORDER:
				actionbar.getTitleView().setText("门票订单");
				break;
			default:
				break;
		}
		actionbar.getLeftView().setVisibility(View.VISIBLE);
		actionbar.getSearchView().setVisibility(View.VISIBLE);
		// The activity itself handles search clicks in onClick, alongside the four tabs.
		actionbar.getSearchView().setOnClickListener(this);
	}

	private void readType() {
		// A missing extra falls back to 1.
		categoryType = getIntent().getIntExtra("type", 1);
	}

	private void findViews() {
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		tabButton0 = (RadioButton) findViewById(R.id.tab0);
		tabButton1 = (RadioButton) findViewById(R.id.tab1);
		tabButton2 = (RadioButton) findViewById(R.id.tab2);
		tabButton3 = (RadioButton) findViewById(R.id.tab3);
	}

	private void bindListeners() {
		tabButton0.setOnClickListener(this);
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab0:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab1:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tab2:
				viewPager.setCurrentItem(2);
				break;
			case R.id.tab3:
				viewPager.setCurrentItem(3);
				break;
			// Passes this screen's type on to the search screen under the same extra key.
			case R.id.search_iv:
				Intent intent = new Intent(this, CommonSearchActivity.class);
				intent.putExtra("type", categoryType);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Positions outside 0 to 3 leave the checked tab unchanged.
	 */
	public void selectTab(int position) {
		switch (position) {
			case 0:
				tabGroup.check(R.id.tab0);
				break;
			case 1:
				tabGroup.check(R.id.tab1);
				break;
			case 2:
				tabGroup.check(R.id.tab2);
				break;
			case 3:
				tabGroup.check(R.id.tab3);
				break;
		}
	}

}
