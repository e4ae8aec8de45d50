/*
 * Stacks count copies of item_user_view vertically, each full width and as tall as its content,
 * with a tag that holds its index. Callers find the rows by tag and fill them. Only a code
 * constructor exists, so this view is not created from a layout.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.gift.ebooking.R;

/**
 * The visitor list: a vertical list of count visitor rows (item_user_view), tagged "userView0" to
 * "userView" + (count - 1), which callers find by tag and fill.
 */
public class UserView extends LinearLayout {

    public UserView(Context context, int count) {
        super(context);
        setOrientation(VERTICAL);
        for (int i = 0; i < count; i++) {
            // With a null root the row's own layout parameters are dropped, which is why addView
            // gives explicit ones.
            View row = inflate(context, R.layout.item_user_view, null);
            row.setTag("userView" + i);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
