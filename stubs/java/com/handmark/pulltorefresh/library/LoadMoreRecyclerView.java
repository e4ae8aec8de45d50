// Stand-in for the RecyclerView variant of the PullToRefresh library (a fork of
// com.handmark.pulltorefresh.library), which no registry here serves: only the members the app
// calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The refreshable view of PullToRefreshRecyclerView. Whenever it has scrolled (or been laid out)
 * to where it can't scroll further down, it asks its PullToRefreshRecyclerView to load more,
 * unless setNoMore(true) says there is nothing more.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private boolean noMore;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The last item's bottom in view, not canScrollVertically: LinearLayoutManager's
        // scroll-range estimate can stay above the offset at the very end.
        View last = getChildAt(getChildCount() - 1);
        if (!noMore && getAdapter() != null && getAdapter().getItemCount() > 0 && last != null
                && getChildAdapterPosition(last) == getAdapter().getItemCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom()
                && getParent() instanceof PullToRefreshRecyclerView) {
            ((PullToRefreshRecyclerView) getParent()).loadMore();
        }
    }
}
