/*
 * Thin forwards to the host activity. Each one casts getActivity() to BaseActivity, so the
 * fragment must be attached to a BaseActivity when they are called.
 */
package com.android.gift.ebooking.fragment;

import android.support.v4.app.Fragment;

import com.android.gift.ebooking.activity.BaseActivity;

/**
 * Base for the app's fragments: the loading dialog and the soft keyboard of the hosting
 * BaseActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * An outside touch doesn't close the dialog.
     */
    public void showLoadingDialog() {
        ((BaseActivity) getActivity()).showCancelableDialog(false);
    }

    public void dismissLoadingDialog() {
        ((BaseActivity) getActivity()).dismissDialog();
    }

    public void hideKeyboard() {
        ((BaseActivity) getActivity()).hideKeyboard();
    }
}
