/*
 * Popup window listing string tags in a grid, with the item at index selected in the highlight
 * colour and the rest in the note colour. Tapping an item dismisses the popup and reports its
 * position; tapping elsewhere on the content only dismisses. Each dismissal reports onDismiss to
 * the listener, if one is set by then.
 */
package com.android.gift.ebooking.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.PopupUtils;
import com.android.gift.ebooking.view.WrapHeightGridView;

import java.util.Arrays;
import java.util.List;

public class SelectPopup {
    private Context context;
    private PopupWindow popupWindow;
    private SelectListener listener;

    public SelectPopup(Context context, String[] tags, int selected) {
        // The array is wrapped by Arrays.asList rather than copied.
        this(context, Arrays.asList(tags), selected);
    }

    public SelectPopup(Context context, List<String> tags, int selected) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popup_select, null);
        GridView gridView = (WrapHeightGridView) content.findViewById(R.id.select_grid_view);
        final ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.item_select_popup, tags) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // An index outside the list, such as -1, highlights no item.
                if (position == selected) {
                    view.setTextColor(ContextCompat.getColor(SelectPopup.this.context, R.color.text_highlight));
                } else {
                    view.setTextColor(ContextCompat.getColor(SelectPopup.this.context, R.color.text_note));
                }
                return view;
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (popupWindow != null) {
                // dismiss() runs the dismiss listener before onItemSelected below, so a listener
                // sees onDismiss first.
                popupWindow.dismiss();

            }
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });

        content.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });

        // Full width, the height of the grid content, and focusable.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWindow.setTouchInterceptor((v, event) -> false);
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showAt(View view) {
        PopupUtils.showPopupBelow(popupWindow, view);
    }

    /**
     * May be called after construction; each callback checks for null at the time it fires.
     */
    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    public interface SelectListener {
        void onItemSelected(int position);

        void onDismiss();
    }
}
