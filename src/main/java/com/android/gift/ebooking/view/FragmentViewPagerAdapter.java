/*
 * Feeds a list of fragments to a ViewPager as pages. Adds for fragments not yet added are gathered
 * into one transaction during an update pass and committed at once in finishUpdate. A page leaving
 * range only has its view taken out of the pager; the fragment stays added to the manager, so its
 * state and loaded data survive. When the page returns, its existing view is put back.
 */
package com.android.gift.ebooking.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments for a LazyViewPager. A fragment is added to the pager when its page is first
 * made and then kept: a page leaving the pager's range only takes the fragment's view out, so
 * coming back shows the same list without loading it again.
 */
public class FragmentViewPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * Open only between the first add in an update pass and finishUpdate; null otherwise.
     */
    private FragmentTransaction transaction;

    /**
     * @param viewPager the pager the pages live in; it is the container ViewPager passes to
     *                  instantiateItem, so it is not kept here
     */
    public FragmentViewPagerAdapter(FragmentManager fragmentManager, LazyViewPager viewPager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment whose add has not been committed yet has no view, so it matches no view until
        // finishUpdate runs.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // Begun lazily, so a pass that adds nothing commits nothing.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // The container's id is where the manager puts the fragment's view, so the pager needs
            // an id.
            transaction.add(container.getId(), fragment);
        } else if (fragment.getView() != null && fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view goes; the fragment stays added, and instantiateItem puts the same view
        // back later.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit runs synchronously, so the added fragments' views exist in the pager
            // before it lays out the new pages.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }
}
