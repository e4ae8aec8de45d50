/*
 * Shows a dialog pinned to the bottom of the screen with three wheels for picking a day count from
 * 0 to 50, an hour from 0 to 23 and a minute from 0 to 59. The starting positions come from the
 * "day", "hour" and "minute" ints in the arguments, which default to 0. Confirm hands the three
 * selected positions to the TimeSettingListener and then dismisses. Every wheel list starts at 0
 * and steps by one, so a position equals the value it shows.
 */
package com.android.gift.ebooking.product.route.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.view.pickview.WheelView;
import com.android.gift.ebooking.view.pickview.ListWheelAdapter;

import java.util.ArrayList;

public class TimeSettingDialog extends DialogFragment {

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private View cancelButton;
    private View confirmButton;

    /**
     * Starting wheel positions set in readArguments. They stay 0 when no Bundle is given.
     */
    private int day;
    private int hour;
    private int minute;

    private TimeSettingListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131296316, container, false);

        readArguments();
        bindViews(rootView);
        // readArguments has to run before bindViews, because bindViews applies day, hour and
        // minute to the wheels.
        setListeners();

        return rootView;
    }

    /**
     * Drops the listener so no callback reaches it after the fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Runs on every close, including after cancel or confirm, so the listener hears onDismiss as
     * well as those events.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static TimeSettingDialog newInstance(Bundle argument) {
        TimeSettingDialog dialog = new TimeSettingDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, 2131493032);
        dialog.setArguments(argument);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(displayMetrics.widthPixels, params.height);
        window.setAttributes(params);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            day = bundle.getInt("day", 0);
            hour = bundle.getInt("hour", 0);
            minute = bundle.getInt("minute", 0);
        }
    }

    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.cancel);
        confirmButton = view.findViewById(R.id.confirm);

        dayWheel = (WheelView) view.findViewById(R.id.list_day);
        hourWheel = (WheelView) view.findViewById(R.id.list_hour);
        minuteWheel = (WheelView) view.findViewById(R.id.list_minute);

        ArrayList<String> list;
        list = new ArrayList<>();

        // The bound is inclusive, giving 51 labels from "0天" to "50天".
        for (int i = 0; i <= 50; i++) {
            list.add(i + "天");
        }
        ListWheelAdapter dayAdapter = new ListWheelAdapter<>(list);

        list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Single-digit hours are zero-padded so every label has two digits. For example, 7
            // becomes "07点" and 12 stays "12点".
            if (i <= 9) {
                list.add("0" + i + "点");
            } else {
                list.add(i + "点");
            }
        }
        ListWheelAdapter hourAdapter = new ListWheelAdapter<>(list);

        list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Minutes use the same padding, so 5 shows as "05分".
            if (i <= 9) {
                list.add("0" + i + "分");
            } else {
                list.add(i + "分");
            }
        }
        ListWheelAdapter minuteAdapter = new ListWheelAdapter<>(list);

        dayWheel.setAdapter(dayAdapter);
        hourWheel.setAdapter(hourAdapter);
        minuteWheel.setAdapter(minuteAdapter);

        // The argument values are used directly as indices. For example, hour 7 selects "07点"
        // because the hour list starts at 0.
        dayWheel.setCurrentItem(day);
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the wheel positions, which equal the chosen day, hour and minute.
                    // Here the listener is called before the dialog dismisses.
                    listener.onConfirm(dayWheel.getCurrentItem(), hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
                }
                TimeSettingDialog.this.dismiss();
            }
        });
    }

    public void setListener(TimeSettingListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirm carries the three selected values. onCancel comes only from the cancel button.
     * onDismiss follows any close.
     */
    public interface TimeSettingListener {
        void onConfirm(int day, int hour, int minute);

        void onCancel();

        void onDismiss();
    }
}
