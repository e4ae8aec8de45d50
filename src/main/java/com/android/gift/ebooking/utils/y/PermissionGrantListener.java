/*
 * Callback base whose subclasses run an action once a permission is granted.
 */
package com.android.gift.ebooking.utils.y;

public abstract class PermissionGrantListener {
    /**
     * 允许后做的事
     */
    protected abstract void onAction();
}
