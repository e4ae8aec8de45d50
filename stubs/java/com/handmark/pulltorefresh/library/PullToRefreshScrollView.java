// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no registry
// here serves: only the members the app calls, written from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A pull-to-refresh ScrollView. The child declared inside it in a layout becomes the ScrollView's
 * child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }
}
