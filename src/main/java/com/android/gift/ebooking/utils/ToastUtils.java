/*
 * Shows custom toasts through one shared Toast object held in a static field. Both public methods
 * use the application context, and the Toast is built once from the first caller's context.
 * showToast inflates a new view each time, with the icon hidden. showToastWithIcon reuses one view
 * it caches once, so state left by an earlier call carries over.
 */
package com.android.gift.ebooking.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gift.ebooking.R;

public class ToastUtils {
    
    private static Toast toast;
    private static TextView messageView;
    private static ImageView iconView;
    private static View toastView;
    
    public static void showToast(Context context, String message) {
        Context appContext = context.getApplicationContext();
        View toastView = LayoutInflater.from(appContext).inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_message);
        // The icon is hidden here because this fresh layout would otherwise show whatever the
        // layout sets for it.
        toastView.findViewById(R.id.toast_icon).setVisibility(View.GONE);
        textView.setText(message);
        showToastView(appContext, toastView);
    }
    
    public static void showToastWithIcon(Context context, String message, int resId) {
        Context appContext = context.getApplicationContext();
        if (toastView == null) {
            toastView = LayoutInflater.from(appContext).inflate(R.layout.custom_toast, null);
            messageView = (TextView) toastView.findViewById(R.id.toast_message);
            iconView = (ImageView) toastView.findViewById(R.id.toast_icon);
        }
        // An empty or null message keeps the text from the previous call on the cached view.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // resId 0 hides the icon. Any other value is used as an image resource id.
        if (resId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        showToastView(appContext, toastView);
    }

    private static void showToastView(Context context, View toastView) {
        try {
            // The Toast is reused, so a new show replaces the view of a toast that is still on
            // screen instead of queueing another one. Exceptions here are swallowed, and nothing
            // is shown.
            if (toast == null) toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
        }
    }
}
