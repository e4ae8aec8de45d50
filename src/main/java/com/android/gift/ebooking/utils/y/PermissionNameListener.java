/*
 * Callback base whose subclasses receive a single permission name.
 */
package com.android.gift.ebooking.utils.y;

public abstract class PermissionNameListener {
    /**
     * @param name 权限名称
     */
    protected abstract void onPermission(String name);
}
