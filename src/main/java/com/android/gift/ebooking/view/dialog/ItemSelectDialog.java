/*
 * Shows a list of strings as a full-width dialog fixed to the bottom of the screen, with one entry
 * highlighted, and reports the tapped entry. A caller builds it with newInstance and a Bundle
 * holding the entries and the selected index, registers an ItemSelectListener, then shows it.
 * onCreateView reads the arguments and then builds the list adapter from them. A tap calls the
 * listener with the position and text and then dismisses the dialog, which also brings the
 * listener's onDismiss. onDetach drops the listener, so the host gets no callbacks once the dialog
 * is detached.
 */
package com.android.gift.ebooking.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.view.adapter.BaseListAdapter;
import com.android.gift.ebooking.view.adapter.CommonViewHolder;

import java.util.List;

public class ItemSelectDialog extends DialogFragment {

    /**
     * Not saved in the arguments, so it is gone if the fragment is recreated, and onDetach also
     * clears it.
     */
    private ItemSelectListener listener;
    private List<String> items;
    private ListView listView;
    private BaseListAdapter<String> adapter;
    /**
     * -1 means no entry is highlighted.
     */
    private int selectedPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_item_select, container, false);
        // readArguments must run before setupList, because the adapter is built from items and
        // selectedPosition; when no items are given, the adapter starts with an empty list.
        readArguments();
        bindViews(view);
        setupList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so a late onDismiss does not call back into a host that is gone.
        if (this.listener != null) {
            this.listener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only once the dialog is started, so the size and position are
        // set here and not in onCreateView.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width is the screen width in pixels, and the height stays whatever the window
        // already had.
        window.setLayout(metrics.widthPixels, layoutParams.height);
        window.setAttributes(layoutParams);
    }

    /**
     * The bundle is read with the keys "position" (int index to highlight) and "data" (ArrayList
     * of strings).
     */
    public static ItemSelectDialog newInstance(Bundle bundle) {

        ItemSelectDialog dialog = new ItemSelectDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.bottom_dialog);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            // A missing "position" key gives -1, so no entry is highlighted.
            selectedPosition = args.getInt("position" ,-1);
            items = args.getStringArrayList("data");
        }
    }

    private void bindViews(View mainView) {

        listView = (ListView) mainView.findViewById(R.id.listView);
    }

    private void setupList() {
        listView.setAdapter(this.adapter = new BaseListAdapter<String>(getContext(), items ,R.layout.item_select_item_type) {
            @Override
            public void bind(CommonViewHolder holder, int position, String item) {

                // The divider is hidden only on the last row; with 3 items, position 2 gives 2 + 1
                // == 3 == getCount, so it is hidden there and shown on rows 0 and 1.
                holder.setText(R.id.itemLabel, item)
                        .setTextColor(R.id.itemLabel,
                                selectedPosition == position ? R.color.text_black : R.color.text_black_deep)
                        .setVisible(R.id.divider,
                                position + 1 != getCount());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (listener != null) {
                    // The listener receives the selection first; the dismiss that follows then
                    // brings onDismiss through the fragment's onDismiss.
                    listener.onItemSelected(position, adapter.getItem(position));
                }
                dismiss();
            }
        });
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {

        this.listener = listener;
    }

    public interface ItemSelectListener {

        void onItemSelected(int position, String type);

        void onDismiss();
    }

}
