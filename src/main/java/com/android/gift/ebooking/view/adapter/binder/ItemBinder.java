/*
 * Fills one row's cached views for the item at a given position.
 */
package com.android.gift.ebooking.view.adapter.binder;

import com.android.gift.ebooking.view.adapter.CommonViewHolder;

public interface ItemBinder<T> {
    void bind(CommonViewHolder helper, int position, T item);
}
