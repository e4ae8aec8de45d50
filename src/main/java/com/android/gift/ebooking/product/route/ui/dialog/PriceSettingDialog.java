/*
 * Shows a dialog pinned to the bottom of the screen where adult, child and single prices can each
 * be switched on by a checkbox and edited, each with its own settlement price. A GroupPriceBean
 * passed under the "data" argument pre-fills the fields. onCreateView must bind the views, then
 * attach the listeners, then fill them, because filling toggles checkboxes and sets text that the
 * handlers and watchers react to. On confirm, each field loses its "¥" and goes into a new
 * GroupPriceBean for the PriceSettingListener. Unchecked categories are marked locked, with null
 * prices.
 */
package com.android.gift.ebooking.product.route.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.route.bean.GroupPriceBean;
import com.android.gift.ebooking.view.SimpleTextWatcher;

public class PriceSettingDialog extends DialogFragment {

    private CheckBox adultCheckBox;
    private CheckBox childCheckBox;
    private CheckBox singleCheckBox;

    private EditText adultPriceEdit;
    private EditText childPriceEdit;
    private EditText singlePriceEdit;

    private EditText adultSettlementEdit;
    private EditText childSettlementEdit;
    private EditText singleSettlementEdit;

    private View cancelButton;
    private View confirmButton;

    /**
     * Pre-fill source read from the arguments. It stays null when no Bundle is given, and then
     * fillPrices sets nothing.
     */
    private GroupPriceBean groupPrice;

    /**
     * Receives confirm, cancel and dismiss events. It is set through setListener and cleared in
     * onDetach, so events after detaching reach no one.
     */
    private PriceSettingListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131296314, container, false);

        readArguments();
        bindViews(rootView);
        setListeners();
        // Runs last so that each checkbox change it makes goes through the handlers from
        // setListeners, which enable or disable the matching edits. Each price it writes also
        // passes through the "¥" watchers.
        fillPrices();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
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

    /**
     * Expects a Bundle holding a Serializable GroupPriceBean under "data". A null Bundle is
     * allowed and leaves every field unfilled.
     */
    public static PriceSettingDialog newInstance(Bundle argument) {
        PriceSettingDialog dialog = new PriceSettingDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, 2131493032);
        dialog.setArguments(argument);
        return dialog;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupPrice = (GroupPriceBean) bundle.getSerializable("data");
        }
    }

    /**
     * Each category is handled the same way. A locked flag unchecks the box and disables both
     * edits without setting text. Otherwise the box is checked and the bean's selling and
     * settlement prices are written through setPriceText.
     */
    private void fillPrices() {
        if (groupPrice == null) {
            return;
        }
        if (groupPrice.isLockupAdult) {
            adultCheckBox.setChecked(false);
            adultPriceEdit.setEnabled(false);
            adultSettlementEdit.setEnabled(false);
        } else {
            adultCheckBox.setChecked(true);
            setPriceText(adultPriceEdit, groupPrice.auditPrice);
            setPriceText(adultSettlementEdit, groupPrice.auditSettlementPrice);
        }
        if (groupPrice.isLockupChild) {
            childCheckBox.setChecked(false);
            childPriceEdit.setEnabled(false);
            childSettlementEdit.setEnabled(false);
        } else {
            childCheckBox.setChecked(true);
            setPriceText(childPriceEdit, groupPrice.childPrice);
            setPriceText(childSettlementEdit, groupPrice.childSettlementPrice);
        }
        if (groupPrice.isLockupSingle) {
            singleCheckBox.setChecked(false);
            singlePriceEdit.setEnabled(false);
            singleSettlementEdit.setEnabled(false);
        } else {
            singleCheckBox.setChecked(true);
            setPriceText(singlePriceEdit, groupPrice.gapPrice);
            setPriceText(singleSettlementEdit, groupPrice.grapSettlementPrice);
        }
    }

    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.cancel);
        adultCheckBox = (CheckBox) view.findViewById(R.id.adult_checkbox);
        childCheckBox = (CheckBox) view.findViewById(R.id.child_checkbox);
        singleCheckBox = (CheckBox) view.findViewById(R.id.single_checkbox);

        adultPriceEdit = (EditText) view.findViewById(R.id.adult_price);
        childPriceEdit = (EditText) view.findViewById(R.id.child_price);
        singlePriceEdit = (EditText) view.findViewById(R.id.single_price);

        adultSettlementEdit = (EditText) view.findViewById(R.id.adult_settlement_price);
        childSettlementEdit = (EditText) view.findViewById(R.id.child_settlement_price);
        singleSettlementEdit = (EditText) view.findViewById(R.id.single_settlement_price);

        confirmButton = view.findViewById(R.id.confirm);
    }

    /**
     * Each checkbox enables or disables its price and settlement edits together. Unchecking also
     * clears both, so a category that is checked again starts empty rather than showing old
     * prices.
     */
    private void setListeners() {
        adultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adultPriceEdit.setEnabled(isChecked);
                adultSettlementEdit.setEnabled(isChecked);
                if (!isChecked) {
                    adultPriceEdit.setText("");
                    adultSettlementEdit.setText("");
                }
            }
        });
        childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                childPriceEdit.setEnabled(isChecked);
                childSettlementEdit.setEnabled(isChecked);
                if (!isChecked) {
                    childPriceEdit.setText("");
                    childSettlementEdit.setText("");
                }
            }
        });
        singleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                singlePriceEdit.setEnabled(isChecked);
                singleSettlementEdit.setEnabled(isChecked);
                if (!isChecked) {
                    singlePriceEdit.setText("");
                    singleSettlementEdit.setText("");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
        // Builds a new bean from the current edits, not from the one passed in the arguments. For
        // example, "¥12.50" becomes "12.50", while a blank field or a lone "¥" becomes "0".
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupPriceBean priceBean = new GroupPriceBean();
                String adultPrice = adultPriceEdit.getText().toString().trim().replaceAll("¥", "");
                String adultSettlementPrice = adultSettlementEdit.getText().toString().trim().replaceAll("¥", "");
                String childPrice = childPriceEdit.getText().toString().trim().replaceAll("¥", "");
                String childSettlementPrice = childSettlementEdit.getText().toString().trim().replaceAll("¥", "");
                String singlePrice = singlePriceEdit.getText().toString().trim().replaceAll("¥", "");
                String singleSettlementPrice = singleSettlementEdit.getText().toString().trim().replaceAll("¥", "");
                // Only the checkbox decides each category. An unchecked one is marked locked and
                // its prices are set to null, whatever text its edits hold.
                if (adultCheckBox.isChecked()) {
                    priceBean.auditPrice = TextUtils.isEmpty(adultPrice) ? "0" : adultPrice;
                    priceBean.auditSettlementPrice = TextUtils.isEmpty(adultSettlementPrice) ? "0" : adultSettlementPrice;
                } else {
                    priceBean.isLockupAdult = true;
                    priceBean.auditPrice = null;
                    priceBean.auditSettlementPrice = null;
                }
                if (childCheckBox.isChecked()) {
                    priceBean.childPrice = TextUtils.isEmpty(childPrice) ? "0" : childPrice;
                    priceBean.childSettlementPrice = TextUtils.isEmpty(childSettlementPrice) ? "0" : childSettlementPrice;
                } else {
                    priceBean.isLockupChild = true;
                    priceBean.childPrice = null;
                    priceBean.childSettlementPrice = null;
                }
                if (singleCheckBox.isChecked()) {
                    priceBean.gapPrice = TextUtils.isEmpty(singlePrice) ? "0" : singlePrice;
                    priceBean.grapSettlementPrice = TextUtils.isEmpty(singleSettlementPrice) ? "0" : singleSettlementPrice;
                } else {
                    priceBean.isLockupSingle = true;
                    priceBean.gapPrice = null;
                    priceBean.grapSettlementPrice = null;
                }
                // Dismisses first and then hands the bean to the listener, if one is still set.
                PriceSettingDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm(priceBean);
                }
            }
        });
        // All six edits get the same watcher, so settlement prices follow the same "¥" prefix and
        // two-decimal rules as selling prices.
        addPriceWatcher(adultPriceEdit);
        addPriceWatcher(childPriceEdit);
        addPriceWatcher(singlePriceEdit);
        addPriceWatcher(adultSettlementEdit);
        addPriceWatcher(childSettlementEdit);
        addPriceWatcher(singleSettlementEdit);
    }

    /**
     * Formats the price through getString with the price as the format argument. It then moves the
     * cursor to the end so that further typing appends to the price.
     */
    private void setPriceText(EditText editText, String price) {
        editText.setText(getString(2131427388, price));
        editText.setSelection(editText.getText().toString().length());
    }

    // Keeps a leading "¥" in front of the price and at most two decimal places.
    private void addPriceWatcher(final EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is left alone, so fields cleared by unchecking stay blank instead of
                // showing a lone "¥".
                if (s == null || s.length() < 1) {
                    return;
                }
                // Handles a "¥" in the second position, as when a digit is typed before the
                // prefix. For example, "3¥12" has its second character removed and is rebuilt as
                // "¥312", with the cursor placed right after the symbol.
                if (s.length() >= 2 && "¥".equals("" + s.charAt(1))) {
                    s.delete(1, 2);
                    editText.setText("¥" + s);
                    editText.setSelection(1);
                    return;
                }
                // Text without a leading "¥" gets one. For example, typing "5" into an empty field
                // gives "¥5", and the cursor goes to s.length() + 1 = 2, the end. setText runs
                // this watcher again, and that pass finds the prefix already in place.
                if (!"¥".equals("" + s.charAt(0))) {
                    editText.setText("¥" + s);
                    editText.setSelection(s.length() + 1);
                    return;
                }
                String content = s.toString();
                int index = content.indexOf(".");
                // No decimal point means there is nothing to trim. Index 0 cannot be a point here,
                // since the "¥" was just confirmed there.
                if (index <= 0) {
                    return;
                }
                // Removes one character past the second decimal. For example, in "¥12.345" the
                // point is at 3, and 7 - 3 - 1 = 3 > 2, so delete(6, 7) leaves "¥12.34". Changing
                // the Editable runs the watcher again, so a longer pasted tail is cut one
                // character per pass.
                if (content.length() - index - 1 > 2) {
                    s.delete(index + 3, index + 4);
                }
            }
        });
    }

    public void setListener(PriceSettingListener listener) {
        this.listener = listener;
    }

    /**
     * onConfirm gets the newly built bean. onCancel comes only from the cancel button. onDismiss
     * follows any close of the dialog.
     */
    public interface PriceSettingListener {
        void onConfirm(GroupPriceBean bean);

        void onCancel();

        void onDismiss();
    }
}
