/*
 * Wraps an inflated row view and caches child lookups by id in a SparseArray, so findView calls
 * findViewById only the first time an id is asked for. create inflates the layout against the
 * parent without attaching it, leaving attachment to the RecyclerView.
 */
package com.android.gift.ebooking.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View itemView;

    public ViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<View>();
    }


    public static ViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView, parent);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (null == view) {
            view = itemView.findViewById(viewId);
            // An id with no matching view stores null, which the null check treats as a miss, so
            // that id is searched again on each call.
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's expected type decides T.
        return (T) view;
    }

    public View getItemView() {
        return this.itemView;
    }

}
