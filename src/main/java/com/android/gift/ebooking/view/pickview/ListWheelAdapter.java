/*
 * Holds the given list itself, not a copy, so later changes show in WheelView. The list's size
 * bounds the wheel's scrolling, and its items' String.valueOf text is drawn.
 */
package com.android.gift.ebooking.view.pickview;

import java.util.List;

/**
 * The items of a WheelView; each shows as its String.valueOf.
 */
public class ListWheelAdapter<T> {

    private final List<T> items;

    public ListWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
