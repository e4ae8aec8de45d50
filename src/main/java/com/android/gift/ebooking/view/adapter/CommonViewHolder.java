/*
 * Inflates one row layout and caches the views looked up in it by id, so that adapters can fill
 * rows without repeated tree searches. The holder tags itself onto its root view. obtain uses that
 * tag to reuse a recycled row, but only when it was built from the same layout. The setter methods
 * return the holder so calls can be chained.
 */
package com.android.gift.ebooking.view.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CommonViewHolder {
    /**
     * Cache from view id to the view found under rootView, filled lazily by findView.
     */
    private final SparseArrayCompat<View> views;
    private final Context context;
    private final View rootView;
    /**
     * Layout this holder was inflated from; obtain compares it to decide whether a recycled view
     * can be reused.
     */
    private int layoutId;
    private int extra;

    private CommonViewHolder(Context context, ViewGroup parent, int layout, int extra) {
        this.context = context;
        this.layoutId = layout;
        views = new SparseArrayCompat<>();
        rootView = LayoutInflater.from(context).inflate(layout,parent,false);
        // The tag is how obtain finds this holder again from a recycled convertView.
        rootView.setTag(this);
    }

    /**
     * 这是一个模板方法，内部实现了 findViewById，并缓存View到 viewHolder 中；
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Only the first lookup of an id searches the view tree; later lookups come from the
            // cache.
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 获取我们封装好的 viewHolder
     * 注意如果该版本与上个版本不一样，必须重新inflate
     *
     * @param context     Context
     * @param convertView convertView
     * @param parent      ViewGroup
     * @param layoutId    布局 ID
     * @return 返回一个ViewHolder
     */
    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId) {
        return obtain(context, convertView, parent, layoutId, -1);
    }

    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int extra) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId, extra);
        }
        CommonViewHolder viewHolder = (CommonViewHolder) convertView.getTag();
        // A recycled row from another layout cannot be reused, so a fresh one is inflated and the
        // old view is left for the list.
        if (viewHolder.layoutId != layoutId) {
            return new CommonViewHolder(context, parent, layoutId, extra);
        }
        // On reuse, only extra is refreshed; the cached views stay valid because the layout is the
        // same.
        viewHolder.extra = extra;
        return viewHolder;
    }

    public View getRootView() {
        return rootView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        // textColor is a color resource id that is resolved through the resources, not a raw ARGB
        // value.
        view.setTextColor(context.getResources().getColor(textColor));
        return this;
    }


    /**
     * Empty hook that both adapters call on each bind; subclasses may override it.
     */
    public void bind(Object item) {
    }
}
