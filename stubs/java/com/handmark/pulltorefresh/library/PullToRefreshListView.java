// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
// here serves: only the members the app calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. Its indicators are the list's first header row and a footer row,
 * so item click positions count one header row before the data.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        return new ListView(context);
    }

    @Override
    protected void addIndicators(View header, View footer) {
        getRefreshableView().addHeaderView(header, null, false);
        getRefreshableView().addFooterView(footer, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The listener is called each time the list's last row comes into view.
     */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        // The library keeps its own scroll listener and fires this when scrolling comes to rest
        // with the end in view; this stub replaces the list's OnScrollListener and fires as the
        // last row enters view.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (visible && !lastVisible) {
                    listener.onLastItemVisible();
                }
                lastVisible = visible;
            }
        });
    }
}
