/*
 * A ViewPager used by FragmentViewPagerAdapter and PageIndicator. It adds only its own listener
 * type and relies on ViewPager for everything else.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the order tabs. It keeps the ViewPager's smallest offscreen limit, so only the
 * pages next to the current one are made ahead of use; with FragmentViewPagerAdapter a page, once
 * made, keeps its fragment.
 */
public class LazyViewPager extends ViewPager {

    /**
     * Page events, as passed to PageIndicator.setOnPageChangeListener.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * Only the attribute constructor exists, so the pager is created from a layout.
     */
    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
