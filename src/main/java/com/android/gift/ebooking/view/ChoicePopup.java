/*
 * Shows a list of strings in a dropdown popup, colours the entry at selectedIndex with the primary
 * colour, and reports the tapped position and every dismissal to an optional listener. The
 * constructor builds the list and popup once; showBelow displays it under an anchor view. The
 * listener field is read when callbacks fire, so it can be set before or after construction-time
 * wiring.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gift.ebooking.R;

import java.util.Arrays;
import java.util.List;

public class ChoicePopup
{
    private Context context;
    private OnChoiceListener listener;
    private PopupWindow popupWindow;

    /**
     * The array is wrapped as a list by Arrays.asList and handed to the list constructor.
     */
    public ChoicePopup(Context context, String[] items, int selectedIndex) {
        this(context, Arrays.asList(items), selectedIndex);
    }

    public ChoicePopup(Context context, final List<String> items, final int selectedIndex) {
        this.context = context;

        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.activity_choice, null);

        ListView listView = (WrapHeightListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(
                context, R.layout.list_item_choice, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The base adapter inflates list_item_choice and sets the text, so the cast relies
                // on that row layout's root being a TextView.
                TextView itemTextView = (TextView) super.getView(position, convertView, parent);
                // selectedIndex is fixed at construction; a value outside the list, such as -1,
                // leaves every row in the normal text colour.
                if (position == selectedIndex) {
                    itemTextView.setTextColor(ContextCompat.getColor(ChoicePopup.this.context, R.color.colorPrimary));
                } else {
                    itemTextView.setTextColor(ContextCompat.getColor(ChoicePopup.this.context, R.color.textColor));
                }

                return itemTextView;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is hidden before the choice is reported, so the listener sees a closed
                // popup when onChoose runs.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (listener != null) {
                    listener.onChoose(position);
                }
            }
        });

        // Created focusable, so the popup takes focus while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Returning false means no touch is consumed here; every touch goes on to the popup's
        // normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Runs on any dismissal, including the one that follows an item tap.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Colour value 0 is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * The popup appears below the anchor, shifted by xOff and yOff pixels.
     */
    public void showBelow(View anchor, int xOff, int yOff) {
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public interface OnChoiceListener {
        void onChoose(int index);

        void onDismiss();
    }
}
