/*
 * Callback the product fragment implements to receive the menu items it displays.
 */
package com.android.gift.ebooking.product.ui;

import com.android.gift.ebooking.model.LayoutItem;

import java.util.List;

public interface ProductListView {
    void showItems(List<LayoutItem> items);
}
