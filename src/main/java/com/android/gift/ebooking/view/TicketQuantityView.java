/*
 * Shows one order item for ticket confirmation: names, visit date, remaining quantity, optional
 * price and a coloured summary, plus a stepper to choose how many tickets to confirm and a date
 * picker for a new visit date. bindOrder must run before any button is pressed, since the handlers
 * read orderDetail, visitDate, remaining and oldActualQuantity. Confirm builds request params and
 * passes them with itemIndex to the OnModifyListener; the view sends nothing itself.
 * refreshQuantity subtracts the entered quantity from remaining and oldActualQuantity and resets
 * the stepper to the new remaining. Picking a date updates visitDate, which confirm sends as the
 * new visit time.
 */
package com.android.gift.ebooking.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.model.PassOrderDetail;
import com.android.gift.ebooking.utils.DateUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StringUtils;
import com.alsaria.networksdk.RequestParams;

import java.util.Calendar;

/**
 * 单票编辑
 */
public class TicketQuantityView extends FrameLayout {

    private TextView productNameText;
    private TextView suppGoodsNameText;
    private TextView visitTimeText;
    private TextView quantityInput;
    private TextView summaryText;
    private TextView priceText;
    private TextView quantityLabel;
    private ImageButton plusButton;
    private ImageButton minusButton;
    private Button confirmButton;
    private ImageButton editButton;
    private ImageButton dateButton;

    /**
     * Created on the first date click and reused afterwards.
     */
    private DatePickerDialog datePicker;
    private OnModifyListener modifyListener;

    /**
     * Tickets still to confirm: order quantity minus actual quantity, set in bindOrder. This is
     * the stepper's upper bound.
     */
    private int remaining;
    private PassOrderDetail orderDetail;
    private Calendar visitDate;
    private Context context;
    /**
     * -1 means the old actual quantity is left out of the confirm request.
     */
    private Integer oldActualQuantity;
    /**
     * Handed back to the listener so the caller can tell which item the params belong to.
     */
    private int itemIndex = -1;

    private View priceContainer;
    private LinearLayout priceRow;

    public TicketQuantityView(Context context, int itemIndex) {
        super(context);
        this.itemIndex = itemIndex;
        initView(context);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modifyListener != null) {

                    RequestParams params = new RequestParams();
                    // The old date is parsed again from the detail rather than taken from
                    // visitDate, so after a pick the old and new visit times can differ.
                    Calendar calendar = DateUtils.parseDateTime(orderDetail.getItemVisitTime());
                    params.put("orderId", orderDetail.getOrderId() + "");
                    params.put("orderItemId", orderDetail.getOrderItemId() + "");
                    params.put("newVisitTime", DateUtils.formatDate(visitDate));
                    params.put("oldVisitTime", DateUtils.formatDate(calendar));
                    String actualQuantity = quantityInput.getText().toString();
                    // An empty field falls back to the remaining count, e.g. quantity 5 and actual
                    // 2 send "3".
                    params.put("actualQuantity", TextUtils.isEmpty(actualQuantity) ?
                            orderDetail.getQuantity() - orderDetail.getActualQuantity() + ""
                            : actualQuantity);
                    if (oldActualQuantity != -1) {
                        params.put("oldActualQuantity", oldActualQuantity + "");
                    }
                    params.put("adult", orderDetail.getAdult() + "");
                    params.put("child", orderDetail.getChild() + "");
                    params.put("userFlag", PreferenceUtils.getStringOrNull(context, "userFlag"));
                    params.put("quantity", orderDetail.getQuantity() + "");
                    params.put("version", "2.0.0");

                    // With no listener set, a confirm click does nothing.
                    modifyListener.onModify(orderDetail, itemIndex, params);
                }
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker on the current visitDate, which already holds any earlier pick.
                showDatePicker(visitDate);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode shows the stepper with the quantity reset to remaining. Plus
                // starts disabled because it is already at the maximum, and minus when that is 1.
                editButton.setVisibility(View.GONE);
                if (plusButton.getVisibility() == View.GONE) {
                    plusButton.setVisibility(View.VISIBLE);
                    // quantity starts at the maximum
                    plusButton.setEnabled(false);
                }

                if (minusButton.getVisibility() == View.GONE) {
                    minusButton.setVisibility(View.VISIBLE);
                    minusButton.setEnabled(remaining > 1);
                }

                if (quantityInput.getVisibility() == View.GONE) {
                    quantityInput.setVisibility(View.VISIBLE);
                }

                quantityInput.setText(String.valueOf(remaining));
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stepper keeps the text between 1 and remaining, so it parses as a number
                // here. Example with remaining 3: text 2 becomes 3, minus is enabled and plus is
                // disabled.
                int quantity = Integer.valueOf(quantityInput.getText().toString());
                if (quantity < remaining) {
                    quantityInput.setText(String.valueOf(++quantity));

                    if (quantity > 1) {
                        minusButton.setEnabled(true);
                    }

                    if (quantity == remaining) {
                        plusButton.setEnabled(false);
                    }
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with remaining 3: text 3 becomes 2, so plus is re-enabled; reaching 1
                // disables minus.
                int quantity = Integer.valueOf(quantityInput.getText().toString());
                if (quantity > 1) {
                    quantityInput.setText(String.valueOf(--quantity));

                    if (quantity < remaining) {
                        plusButton.setEnabled(true);
                    }

                    if (quantity == 1) {
                        minusButton.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Subtracts the entered quantity from both counters and shows the new remaining. Example:
     * remaining 5, oldActualQuantity 4 and input 2 give remaining 3, oldActualQuantity 2 and input
     * "3".
     */
    public void refreshQuantity() {

        remaining -= Integer.parseInt(quantityInput.getText().toString().trim());
        oldActualQuantity -= Integer.parseInt(quantityInput.getText().toString().trim());
        quantityLabel.setText(remaining + "张");
        quantityInput.setText(String.valueOf(remaining));

        // Nothing in this view re-enables confirm once the count reaches zero.
        if (remaining == 0) {
            confirmButton.setEnabled(false);
        }

        // The input was just set to remaining, so plus ends disabled and minus stays enabled only
        // while the count is above 1.
        int quantity = Integer.parseInt(quantityInput.getText().toString().trim());
        if (quantity <= remaining) {
            minusButton.setEnabled(quantity > 1);
            if (quantity == remaining) {
                plusButton.setEnabled(false);
            }
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, then added explicitly, so this FrameLayout becomes the
        // layout's parent.
        View contentView = inflater.inflate(R.layout.view_ticket_quantity_with_date, this, false);
        addView(contentView);

        productNameText = (TextView) contentView.findViewById(R.id.tickets_prod_name_tv);
        suppGoodsNameText = (TextView) contentView.findViewById(R.id.supp_goods_name_tv);
        visitTimeText = (TextView) contentView.findViewById(R.id.visit_time_tv);
        summaryText = (TextView) contentView.findViewById(R.id.ticket_summary_tv);
        quantityInput = (TextView) contentView.findViewById(R.id.ticket_quantity_tv);
        priceText = (TextView) contentView.findViewById(R.id.total_price_tv);
        quantityLabel = (TextView) contentView.findViewById(R.id.ticket_quantity_lable_tv);
        plusButton = (ImageButton) contentView.findViewById(R.id.plus_btn);
        minusButton = (ImageButton) contentView.findViewById(R.id.minus_btn);
        confirmButton = (Button) contentView.findViewById(R.id.ok_btn);
        editButton = (ImageButton) contentView.findViewById(R.id.edit_btn);
        dateButton = (ImageButton) contentView.findViewById(R.id.date_btn);

        priceContainer = contentView.findViewById(R.id.total_price_tip_tv);
        priceRow = (LinearLayout) contentView.findViewById(R.id.total_price_ll);

        setListeners();
    }

    /**
     * Must run before user interaction. It resets remaining from the detail, shows the full
     * remaining count in both the label and the input, and disables confirm when nothing remains.
     */
    public void bindOrder(PassOrderDetail detail, Integer oldActualQuantity) {

        this.orderDetail = detail;
        this.oldActualQuantity = oldActualQuantity;
        visitDate = DateUtils.parseDateTime(detail.getItemVisitTime());
        remaining = detail.getQuantity() - detail.getActualQuantity();
        productNameText.setText(detail.getProductName());
        suppGoodsNameText.setText(detail.getSuppGoodsName());
        // Price appears only when this preference flag is set, with the currency code in
        // parentheses when present, e.g. total 120 and code "CNY" show "120(CNY)".
        if (PreferenceUtils.getBooleanOrFalse(context, "isShowJsz")) {
            priceContainer.setVisibility(View.VISIBLE);
            priceRow.setVisibility(View.VISIBLE);
            String totalPrice = detail.getTotalPrice() + "";

            if (!StringUtils.isEmpty(orderDetail.getCurrencyCode())) {
                totalPrice += "(" + orderDetail.getCurrencyCode() + ")";
            }
            priceText.setText(Html.fromHtml("<font color=\"#EC5B15\">" + totalPrice + "</font> "));
        } else {
            priceContainer.setVisibility(View.GONE);
            priceRow.setVisibility(View.GONE);
        }

        // Keeps the first ten characters, which is the date part when the time starts in the
        // yyyy-MM-dd form.
        visitTimeText.setText(detail.getItemVisitTime() != null ? detail.getItemVisitTime().substring(0, 10) : "");
        quantityLabel.setText(remaining + "张");
        quantityInput.setText(String.valueOf(remaining));

        if (remaining == 0) {
            confirmButton.setEnabled(false);
        }

        // The summary is quantity, then optionally "x" and the unit price, then adult and child
        // counts multiplied by quantity. Example: quantity 2, adult 1, child 0, price 50 gives
        // "2张x50(成人2 儿童0)" with "50" in red.
        String quantityStr = "" + detail.getQuantity() + "张";
        String peopleText = "(成人" + (detail.getQuantity() * detail.getAdult()) + " "
                + "儿童" + (detail.getQuantity() * detail.getChild()) + ")";
        String price = "";
        if (PreferenceUtils.getBooleanOrFalse(context, "isShowJsj")) {
            quantityStr += "x";
            price = orderDetail.getPrice() + (StringUtils.isEmpty(orderDetail.getCurrencyCode()) ? "" : orderDetail.getCurrencyCode());
        }
        SpannableString summary = new SpannableString(quantityStr + price + peopleText);
        // The red span covers only the price; when the price flag is off the span is empty and
        // nothing turns red.
        summary.setSpan(new ForegroundColorSpan(Color.RED), quantityStr.length(),
                quantityStr.length() + price.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        summaryText.setText(summary);

    }

    public int getRemaining() {
        return remaining;
    }

    /**
     * Calendar months are zero-based, matching what DatePickerDialog expects, so the values pass
     * through unchanged.
     */
    private void showDatePicker(Calendar visitDate) {
        int year = visitDate.get(Calendar.YEAR);
        int month = visitDate.get(Calendar.MONTH);
        int day = visitDate.get(Calendar.DAY_OF_MONTH);
        if (datePicker == null) {
            datePicker = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT,
                    new VisitDateSetListener(), year, month, day);
        } else {
            datePicker.updateDate(year, month, day);
        }

        datePicker.show();
    }

    public void setOnModifyListener(OnModifyListener listener) {
        modifyListener = listener;
    }

    public static interface OnModifyListener {
        void onModify(PassOrderDetail detail, int itemIndex, RequestParams extraParams);
    }

    /**
     * set(year, month, day) changes only the date fields of visitDate and keeps its time of day;
     * the displayed text is the newly formatted date.
     */
    private class VisitDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TicketQuantityView.this.visitDate.set(year, month, day);
            TicketQuantityView.this.visitTimeText.setText(DateUtils.formatDate(
                    TicketQuantityView.this.visitDate));
        }
    }
}
