/*
 * Receives an index already clamped by WheelView to the adapter's range.
 */
package com.android.gift.ebooking.view.pickview;

/**
 * Told the index of the item a WheelView settles on after the user scrolls it.
 */
public interface OnWheelChangedListener {

    void onItemSelected(int currentPosition);
}
