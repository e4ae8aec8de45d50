/*
 * Colors the status bar, or lets content draw under it, depending on the Android version. On
 * Lollipop and later it sets the window's status bar color and uses fitsSystemWindows on the
 * content's first child. On KitKat it fakes a colored bar: it adds a view of the status bar's
 * height at index 0 of the decor view and shifts the content down by a top margin. A Boolean tag
 * on the decor view marks that fake bar, so later calls recolor or remove it instead of adding
 * another. Below KitKat both public setters do nothing.
 */
package com.android.gift.ebooking.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {
    /**
     * Fully transparent black: all four ARGB bytes are zero.
     */
    private static final int transparentColor = Color.parseColor("#00000000");


    /**
     * 设置状态栏颜色
     *
     * @param color e.g. Color.GRAY
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The translucent flag added just above is cleared again, because
                // setStatusBarColor takes effect only without it and with
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);

                //设置contentview为fitsSystemWindows
                View contentView = content.getChildAt(0);
                if (contentView != null) {
                    // Fitting system windows pads the content below the colored bar instead of
                    // drawing it underneath.
                    ViewCompat.setFitsSystemWindows(contentView, true);
                }
            } else {
                int statusBarHeight = getStatusBarHeight(activity);

                ViewGroup decorView = (ViewGroup) window.getDecorView();
                // A missing or false tag means no fake bar view exists yet. Otherwise child 0 of
                // the decor view is taken to be that view and is only recolored.
                if (decorView.getTag() == null || !(decorView.getTag() instanceof Boolean) || !(Boolean) decorView.getTag()) {
                    //内容下移状态栏高度，并在顶部加入着色的状态栏View
                    View contentView = content.getChildAt(0);
                    if (contentView != null) {
                        ViewCompat.setFitsSystemWindows(contentView, false);
                        // The cast requires the content's parent to give it
                        // FrameLayout.LayoutParams. The margin grows by the bar height, and the
                        // tag check keeps that from happening twice.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        layoutParams.topMargin += statusBarHeight;
                        contentView.setLayoutParams(layoutParams);
                    }
                    View statusBarView = new View(activity);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                    layoutParams.gravity = Gravity.TOP;
                    statusBarView.setLayoutParams(layoutParams);
                    statusBarView.setBackgroundColor(color);

                    decorView.addView(statusBarView, 0);
                    // The tag is set after the view is added, so the next call takes the recolor
                    // branch.
                    decorView.setTag(true);
                } else {
                    View statusBarView = decorView.getChildAt(0);
                    if (statusBarView != null) {
                        statusBarView.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    /**
     * 设置状态栏半透明
     *
     */
    public static void makeStatusBarTransparent(Activity activity) {
        // Keeps the translucent flag, so the bar gets a dimmed color rather than none.
        setStatusBarTransparent(activity, false);
    }

    /**
     * 设置状态栏透明
     *
     */
    public static void setStatusBarTransparent(Activity activity, boolean fullyTransparent) {
        Window window = activity.getWindow();
        ViewGroup content = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
        View contentChild = content.getChildAt(0);
        if (contentChild != null) {
            // Lets the content extend under the status bar in every version branch.
            ViewCompat.setFitsSystemWindows(contentChild, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight(activity);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (fullyTransparent) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(transparentColor);
                } else {
                    // blendColor(0x00000000, 112) scales channels that are already zero, so this
                    // yields opaque black, 0xFF000000.
                    window.setStatusBarColor(blendColor(transparentColor, 112));
                }
                if (contentChild != null) {
                    // Requests a new insets pass so the changed fitsSystemWindows setting takes
                    // effect on a view that is already laid out.
                    ViewCompat.requestApplyInsets(contentChild);
                }
            } else {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                if (decorView.getTag() != null && decorView.getTag() instanceof Boolean && (Boolean) decorView.getTag()) {
                    // Undoes setStatusBarColor's KitKat branch: it removes the fake bar at child 0
                    // and takes back the added margin.
                    decorView.removeView(decorView.getChildAt(0));
                    View contentView = content.getChildAt(0);
                    if (contentView != null) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                        // The margin is reduced only when it is at least the bar height, so it
                        // never goes negative.
                        if (layoutParams != null && layoutParams.topMargin >= statusBarHeight) {
                            layoutParams.topMargin -= statusBarHeight;
                            contentView.setLayoutParams(layoutParams);
                        }
                    }
                    decorView.setTag(false);
                }

            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name. If the identifier is not
        // found, the height is 0; otherwise the pixel size is truncated to an int.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * 按透明度将颜色与黑色混合，返回不透明颜色
     *
     */
    private static int blendColor(int color, int alpha) {
        // alpha runs from 0 to 255. The input's own alpha byte is ignored. For example,
        // 0xFFFFFFFF with 112 gives channels 143 (0x8F), so the result is 0xFF8F8F8F.
        float colorWeight = 1 - alpha / 255f;
        int r = (int) ((color >> 16 & 0xFF) * colorWeight + 0.5);
        int g = (int) ((color >> 8 & 0xFF) * colorWeight + 0.5);
        int b = (int) ((color & 0xFF) * colorWeight + 0.5);
        int a = 255;
        return a << 24 | r << 16 | g << 8 | b;
    }

}
