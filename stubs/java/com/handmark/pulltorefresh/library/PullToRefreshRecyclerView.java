// Stand-in for the RecyclerView variant of the PullToRefresh library (a fork of
// com.handmark.pulltorefresh.library), which no registry here serves: only the members the app
// calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh LoadMoreRecyclerView. A pull from the start calls onRefresh; reaching the end
 * of the list (or a pull from the end, where the mode allows it) calls onLoadMore, which lasts
 * until loadMoreComplete or onRefreshComplete.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<LoadMoreRecyclerView> {

    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadDataListener loadListener;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LoadMoreRecyclerView createRefreshableView(Context context) {
        return new LoadMoreRecyclerView(context);
    }

    public void setOnLoadListener(LoadDataListener listener) {
        loadListener = listener;
    }

    @Override
    protected void callRefreshListener(boolean fromStart) {
        if (loadListener != null) {
            if (fromStart) {
                loadListener.onRefresh();
            } else {
                loadListener.onLoadMore();
            }
        }
    }

    /**
     * Called by the list when its end is reached; loads more unless a load is already running.
     */
    void loadMore() {
        if (!isRefreshing()) {
            startRefresh(false);
        }
    }

    public void loadMoreComplete() {
        onRefreshComplete();
    }
}
