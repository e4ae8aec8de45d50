/*
 * Shows a PopupWindow under a view. On API 24 alone it works out screen coordinates itself instead
 * of using showAsDropDown.
 */
package com.android.gift.ebooking.utils;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupUtils {
    /**
     * 将popupwindow显示到控件的下方。在Android 7.0 (API 24)上按控件在屏幕中的位置计算显示坐标。
     * @param popupWindow
     * @param view
     */
    public static void showPopupBelow(PopupWindow popupWindow, View view) {
        // The check is equality, so API 25 and later take the showAsDropDown branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//如果为Android N
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The popup is placed at the view's left edge on screen, one view height below its
            // top.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
        } else {
            popupWindow.showAsDropDown(view);
        }
    }
}
