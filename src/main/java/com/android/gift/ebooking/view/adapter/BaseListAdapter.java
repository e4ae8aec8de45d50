/*
 * Lets a ListView show a list of items with little per-screen code, where each subclass only fills
 * one row's views through ItemBinder.bind. The adapter keeps its own copy of the items. getView
 * asks getViewType for a layout resource id, gets a CommonViewHolder for it (reusing convertView
 * when it holds the same layout), then runs the subclass bind before the holder's own bind.
 * getItemViewType turns those layout ids into small indexes for the ListView.
 */
package com.android.gift.ebooking.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.gift.ebooking.view.adapter.binder.ItemBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter implements ItemBinder<T>{
    protected final Context context;
    protected final List<T> items;
    /**
     * Layout id from getViewType mapped to the index handed to the ListView, with indexes given
     * out in first-seen order.
     */
    private SparseIntArray viewTypeMap = new SparseIntArray();
    /**
     * Layout resource inflated for every row unless a subclass overrides getViewType.
     */
    private final int defaultViewType;

    public BaseListAdapter(Context context, int layout) {
        this(context, null, layout);
    }

    public BaseListAdapter(Context context, List<T> items, int defaultViewType) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            // Copied, so later changes to the caller's list do not reach the adapter, and setItems
            // clearing this list leaves the caller's list intact.
            this.items = new ArrayList<>(items);
        }
        this.defaultViewType = defaultViewType;
    }

    private CommonViewHolder obtainViewHolder(final int position, View convertView, ViewGroup parent) {
        // The view type is used as the layout id to inflate, and the position is passed on as the
        // holder's extra value.
        return CommonViewHolder.obtain(context, convertView, parent, getViewType(getItem(position), position), position);
    }

    public void setItems(@NonNull List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getViewType(T item, int position) {
        return defaultViewType;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public T getItem(int position) {
        // Returns null rather than throwing for a position past the end.
        return position >= items.size() ? null : items.get(position);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps each layout returned by getViewType to a consecutive view type index.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: the first row with layout A gets 0, the next row with layout B gets 1, and a
        // later row with layout A gets 0 again.
        int viewType = getViewType(getItem(position), position);
        int resultType = viewTypeMap.get(viewType, -1);
        if (resultType == -1) {
            resultType = viewTypeMap.size();
            viewTypeMap.put(viewType, resultType);
        }
        return resultType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        CommonViewHolder helper = obtainViewHolder(position, convertView, parent);
        bind(helper,position,item);
        helper.bind(item);
        return helper.getRootView();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows past the end of the list cannot be clicked or selected.
        return position < items.size();
    }
}
