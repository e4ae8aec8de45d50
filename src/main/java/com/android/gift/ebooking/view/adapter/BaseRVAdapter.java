/*
 * Lets a RecyclerView show a list of items, where each subclass only fills one row's views through
 * ItemBinder.bind. getItemViewType returns the row's layout resource id from getViewType.
 * RecyclerView hands that id back to onCreateViewHolder, which inflates it inside a
 * CommonViewHolder wrapped in a RecyclerViewHolder. onBindViewHolder unwraps the helper and binds
 * the item into it. Row clicks and long clicks on each row's root view go to the optional
 * listeners.
 */
package com.android.gift.ebooking.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.view.adapter.binder.ItemBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemBinder<T> {
    protected final List<T> items;
    protected final Context context;
    private final int defaultViewType;
    /**
     * Set by setOnItemClickListener; while it is null, clicks on rows do nothing.
     */
    private OnItemClickListener clickListener;
    /**
     * Read by every long-click handler; while it is null, long presses are not consumed.
     */
    private OnItemLongClickListener longClickListener;

    public BaseRVAdapter(Context context, int layout) {
        this(context, null, layout);
    }

    public BaseRVAdapter(Context context, List<T> items, int defaultViewType) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            // Copied, so setItems and addItems never change the caller's list.
            this.items = new ArrayList<>(items);
        }
        this.context = context;
        this.defaultViewType = defaultViewType;
    }

    public T getItem(int position) {
        return position >= items.size() ? null : items.get(position);
    }

    public void setItems(@NonNull List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public int getViewType(T item, int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id itself is the view type, so each distinct layout gets its own recycling
        // pool.
        return getViewType(getItem(position), position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
        CommonViewHolder helper = viewHolder.helper;
        // The holder's own bind runs before the subclass bind, which is the reverse of the order
        // in the ListView adapter.
        helper.bind(getItem(position));
        bind(helper, position, getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // convertView is always null here, so each call inflates a new layout; RecyclerView does
        // the recycling itself.
        CommonViewHolder helper = CommonViewHolder.obtain(context, null, parent, viewType);
        return new RecyclerViewHolder(helper.getRootView(), helper);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemLongClickListener{

        void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position);
    }


    public interface OnItemClickListener {

        void onItemClick(RecyclerView.ViewHolder holder, View v, int position);

    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Gives onBindViewHolder access to the cached views of this row.
         */
        CommonViewHolder helper;


        public RecyclerViewHolder(View itemView, CommonViewHolder helper) {
            super(itemView);
            this.helper = helper;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read when the click happens, so it follows inserts and
                        // removals; RecyclerView reports NO_POSITION (-1) while an update is still
                        // pending.
                        clickListener.onItemClick(RecyclerViewHolder.this, v, getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(RecyclerViewHolder.this,v,getAdapterPosition());
                        // Returning true consumes the long press so no click follows it; with no
                        // listener, false leaves normal handling in place.
                        return true;
                    }
                    return false;
                }
            });
        }

    }
}
