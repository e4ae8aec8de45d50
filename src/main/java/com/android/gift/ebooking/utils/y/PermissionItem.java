/*
 * Holds a permission name with a checked flag that starts false and changes only through
 * setChecked.
 */
package com.android.gift.ebooking.utils.y;

public class PermissionItem {
    private boolean checked = false;
    private String name;

    public PermissionItem(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }
}
