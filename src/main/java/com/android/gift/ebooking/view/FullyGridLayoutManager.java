/*
 * Lets a RecyclerView grid measure at the full height of its content when placed in a scrolling
 * parent, by widening the layout space only during measuring.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A GridLayoutManager for a RecyclerView inside a ScrollView: the RecyclerView takes the height of
 * all its rows. The ScrollView's height only hints the space, so while measuring, every item is
 * laid out (as extra space) and the RecyclerView then wraps them all.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // A quarter of Integer.MAX_VALUE covers any number of rows while leaving headroom, so
        // adding it to other sizes does not overflow an int. Outside measuring, scrolling layout
        // keeps the normal amount.
        return state.isMeasuring() ? Integer.MAX_VALUE >> 2 : super.getExtraLayoutSpace(state);
    }
}
