/*
 * Turns each change of the user-visible hint into an onVisible or onInvisible call; by default
 * becoming visible runs lazyLoad, so a subclass loads each time its page is shown.
 */
package com.android.gift.ebooking.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载 Fragment：可见时调用 onVisible()，不可见时调用 onInvisible()。
 */
public abstract class LazyFragment extends Fragment {
    /**
     * 懒加载
     */
    protected abstract void lazyLoad();
    protected void onVisible() {
        lazyLoad();
    }
    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }
}
