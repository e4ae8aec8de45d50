/*
 * Adds a footer view to a pull-to-refresh list, hidden at first. Showing the footer limits pulling
 * to the start of the list, and hiding it allows pulling from both ends again.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.android.gift.ebooking.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ListFooterController {
    
    private Context context;
    
    private View footerView;
    
    private PullToRefreshListView listView;

    public ListFooterController(PullToRefreshListView listView, Context context) {
        this.listView = listView;
        this.context = context;
        footerView = LayoutInflater.from(this.context).inflate(R.layout.list_footer, null);
        // The view is inflated without a parent, so list layout params are set here to fill the
        // row width.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Added once with isSelectable false, so the footer cannot be clicked or selected as a
        // list item.
        this.listView.getRefreshableView().addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
    }
    
    public void hideFooter() {
        footerView.setVisibility(View.GONE);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    
    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        // While the footer is visible, pull-from-end is turned off, so a second load from the
        // bottom cannot start.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

}
