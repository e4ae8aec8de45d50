/*
 * Shows a two-page swipeable view whose pages are both NotifyFragment instances, inside the
 * ui_message layout. onViewCreated first fills the shared page list, then wraps it in a
 * FragmentStatePagerAdapter set on the LazyViewPager, and gives that pager to the PageIndicator.
 * Last, it registers a page-change listener, whose callbacks do nothing, on the indicator. The
 * adapter reads the list on every call, so the list must hold its pages before setAdapter runs.
 */
package com.android.gift.ebooking.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.view.LazyViewPager;
import com.android.gift.ebooking.view.PageIndicator;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MessageFragment extends BaseFragment {

	private FragmentStatePagerAdapter pagerAdapter;
	List<Fragment> fragments = new ArrayList<Fragment>();

	private RadioGroup radioGroup;

	private LazyViewPager viewPager;
	private PageIndicator pageIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false for attachToRoot because the fragment framework adds the returned view to
		// the container itself.
		return inflater.inflate(R.layout.ui_message, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Must run after initViews, which assigns pageIndicator; in the other order the call would
		// hit a null field.
		setPageChangeListener();
	}

	private void initViews(View parentView) {
		// The fragment outlives its view, so a view made again starts from an empty page list.
		fragments.clear();
		fragments.add(new NotifyFragment());
		fragments.add(new NotifyFragment());

		viewPager = (LazyViewPager) parentView.findViewById(R.id.view_pager);
		pageIndicator = (PageIndicator) parentView.findViewById(R.id.page_indicator);
		radioGroup = (RadioGroup) parentView.findViewById(R.id.rg_tab);

		// Uses the child fragment manager, so the page fragments are nested under this fragment.
		pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				// Reads the list size on each call, so getCount always matches the current list.
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};

		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
	}

	private void setPageChangeListener() {
		pageIndicator.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

}
