/*
 * Generic RecyclerView adapter that inflates one layout for every row through ViewHolder.create
 * and leaves filling each row to a subclass's convert. The backing list is held by reference and
 * edited in place by replaceData and addData, each followed by a full notifyDataSetChanged. When
 * an OnItemClickCallback is set, each bind attaches a listener that reports the holder's layout
 * position at click time.
 */
package com.android.gift.ebooking.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Lets the anonymous click listener pass the adapter itself to the callback.
     */
    protected CommonAdapter self = this;

    protected int layoutId;
    protected List<T> data;
    protected Context context;
    protected OnItemClickCallback itemCallback;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public CommonAdapter(Context context, int layoutId) {

        // Starts with an empty list, so addData and replaceData work without a list being
        // supplied.
        this(context, layoutId, new ArrayList<T>());
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        convert(holder, position, data.get(position));

        // The listener is attached at bind time, so a callback set later reaches only rows bound
        // after it.
        if (null != itemCallback) {

            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemCallback.onItemClick(self, holder, holder.getLayoutPosition());
                }
            });
        }

    }

    public abstract void convert(ViewHolder holder, int position, T data);


    public void replaceData(List<T> newData) {

        // With a null list the update does nothing. Otherwise newData [a, b] leaves exactly those
        // two items.
        if (null != data) {
            data.clear();
            data.addAll(newData);
            notifyDataSetChanged();
        }
    }

    public void addData(List<T> data) {

        if (null != this.data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {

        if (null == data) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public int getItemCount() {

        return null == data ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return ViewHolder.create(parent.getContext(), parent, layoutId);
    }

    public void setItemCallback(OnItemClickCallback itemCallback) {
        this.itemCallback = itemCallback;
    }


    public interface OnItemClickCallback {
        void onItemClick(CommonAdapter adapter, ViewHolder holder, int position);
    }

}
