/*
 * Shows a room calendar spanning several months for one hotel goods item, lets the user set stock
 * count and room status for the days they select, and submits the change. Arguments read in
 * onCreate seed a shared request bean, and onViewCreated binds views, wires listeners and creates
 * the presenter, which is handed this fragment as its RoomStatusView and loads the calendar. Day
 * selection in MonthAdapter reports a count through dateSelectListener, which chooses the panel
 * layout and a RoomSelectionMode, while the weekday check boxes filter the adapter. submitStock
 * later reads that mode, the stock field and the status label to fill the request before sending
 * it.
 */
package com.android.gift.ebooking.product.hotel.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.fragment.BaseFragment;
import com.android.gift.ebooking.presenter.hotel.HotelTimePricePresenter;
import com.android.gift.ebooking.product.hotel.bean.CommitGoodsTimePriceBean;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.MonthAdapter;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class RoomStatusFragment extends BaseFragment implements RoomStatusView, CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Selection state chosen by showSingleSelection, showMultiSelection and resetPanels;
     * submitStock switches on it to decide which request fields to fill and how.
     */
    public enum RoomSelectionMode {
        None("未选中"),
        SingleRemain("单选保留房"),
        SingleNotRemain("单选非保留房"),
        MultiRemain("多选保留房"),
        MultiNotRemain("多选非保留房");
        RoomSelectionMode(String typeName) {
        }
    }

    private ViewPager monthPager;
    private ActionBarView actionBar;
    private ImageButton prevMonthButton;
    private ImageButton nextMonthButton;
    private TextView monthTitleView;
    private TextView submitView;
    private CheckBox allDaysCheckBox;
    private CheckBox dayCheckBox2;
    private CheckBox dayCheckBox3;
    private CheckBox dayCheckBox4;
    private CheckBox dayCheckBox5;
    private CheckBox dayCheckBox6;
    private CheckBox dayCheckBox7;
    private CheckBox dayCheckBox1;
    private Button decreaseButton;
    private Button increaseButton;
    private EditText stockEditText;
    /**
     * Index 0 is the all-days box and indices 1 to 7 are the individual weekdays, so a box's
     * position is the weekday number passed to the adapter.
     */
    private List<CheckBox> weekCheckBoxes = new ArrayList<>();
    private TextWatcher stockTextWatcher;
    private MonthAdapter monthAdapter;

    private View stockRow;
    private LinearLayout statusRowLayout;
    private TextView statusText;
    private TextView stockCountLabel;

    private RelativeLayout rangeLayout;
    private RelativeLayout stockLayout;
    private RelativeLayout statusLayout;

    private View popupView;
    private TextView normalStatusView;
    private TextView tightStatusView;
    private TextView fullStatusView;
    private TextView infoLabel;
    private Dialog statusDialog;

    /**
     * Last parsed value of stockEditText, 0 when the field is empty or unparseable; the decrease
     * and increase buttons change it and write it back into the field.
     */
    private int stockCount;
    private HotelTimePricePresenter presenter;
    private LoadingView loadingView;
    private LinearLayout contentLayout;
    private String supplierId;
    private String goodsId;
    /**
     * Starts as None and returns to None whenever the selection is cleared.
     */
    private RoomSelectionMode selectionMode = RoomSelectionMode.None;

    /**
     * The watcher is built here but only attached in initListeners, after bindViews has set
     * stockEditText and decreaseButton, which it dereferences.
     */
    public RoomStatusFragment() {
        stockCount = 0;
        stockTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Parses the typed text into stockCount, e.g. "12" gives 12 and enables decrease,
                // while an empty field gives 0 and disables it.
                try {
                    if (!TextUtils.isEmpty(s))
                        stockCount = Integer.valueOf(s.toString());
                    else {
                        stockCount = 0;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    stockEditText.setText("");
                    stockCount = 0;
                } finally {
                    // Runs after every branch, so the decrease button is enabled exactly when the
                    // count is positive; a parsed negative number also disables it.
                    if (stockCount <= 0) {
                        decreaseButton.setEnabled(false);
                    } else {
                        decreaseButton.setEnabled(true);
                    }
                }
            }
        };
    }

    /**
     * Copies the identity fields into commitRequest once in onCreate; they persist across submits,
     * and only the date, weekday and stock fields are rewritten on each submit.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            supplierId = arguments.getString("supplierId");
            goodsId = arguments.getString("goodsId");
            commitRequest.supplierId = supplierId;
            commitRequest.suppGoodsId = goodsId;
            commitRequest.categoryId = arguments.getString(OrderConstants.categoryIdKey);
            commitRequest.productId = arguments.getString("productId");
            commitRequest.bu = arguments.getString("bu");
            commitRequest.auditStatus = arguments.getString("auditStatus");
            commitRequest.payTarget = arguments.getString("payTarget");
        }
    }

    /**
     * Used when no day is selected: hides every editing panel and the submit button, so
     * submitStock cannot be reached from the UI until a day is picked again.
     */
    private void resetPanels() {
        submitView.setVisibility(View.GONE);
        stockRow.setVisibility(View.GONE);
        statusRowLayout.setVisibility(View.GONE);
        rangeLayout.setVisibility(View.GONE);
        stockLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        stockCountLabel.setVisibility(View.GONE);
        stockEditText.clearFocus();
        selectionMode = RoomSelectionMode.None;
    }

    /**
     * Keeps the all-days box and the single-day boxes mutually exclusive, then sends the checked
     * weekdays to the adapter. Unchecking a box changes no other box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked calls below fire this listener again; the flag makes those
        // nested calls return early so the list is rebuilt only once.
        if (syncingChecks) {
            return;
        }
        // Checking all-days unchecks any checked day from 1 to 7; checking a single day unchecks
        // all-days.
        if (allDaysCheckBox == buttonView && isChecked) {
            for (int i = 1; i < weekCheckBoxes.size(); i++) {
                if (weekCheckBoxes.get(i).isChecked()) {
                    syncingChecks = true;
                    weekCheckBoxes.get(i).setChecked(false);
                }
            }
        } else if (allDaysCheckBox != buttonView && isChecked && weekCheckBoxes.get(0).isChecked()) {
                syncingChecks = true;
                weekCheckBoxes.get(0).setChecked(false);
        }
        // Collects the checked indices, e.g. Monday and Wednesday boxes give [1, 3]; an empty list
        // is passed on when nothing is checked.
        ArrayList<Integer> weekDays = new ArrayList<>();
        for (int index = 0; index < weekCheckBoxes.size(); index ++) {
            if (weekCheckBoxes.get(index).isChecked()) {
                weekDays.add(index);
            }
        }
        // All-days checked is expanded to every weekday, giving [1, 2, 3, 4, 5, 6, 7].
        if (weekDays.contains(0)) {
            weekDays.clear();
            for (int i = 1; i <= 7; i++) {
                weekDays.add(i);
            }
        }
        monthAdapter.setWeekDays(weekDays);
        // Cleared after the whole pass, including the nested callbacks, so the next user click is
        // handled normally.
        syncingChecks = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev_arrow_view:
                monthPager.arrowScroll(View.FOCUS_LEFT);
                break;
            case R.id.next_arrow_view:
                monthPager.arrowScroll(View.FOCUS_RIGHT);
                break;
            // The count never goes below 0 through this button; writing the text back makes the
            // watcher reparse the same value.
            case R.id.decrease_view:
                if (stockCount > 0) {
                    stockCount -= 1;
                    stockEditText.setText(String.valueOf(stockCount));
                    // Moves the cursor to the end of the new text.
                    stockEditText.setSelection(stockEditText.getText().length());
                }
                break;
            // No upper bound is applied here; the watcher resets the field to empty once the text
            // no longer parses as an int.
            case R.id.increase_view:
                stockCount += 1;
                stockEditText.setText(String.valueOf(stockCount));
                stockEditText.setSelection(stockEditText.getText().length());
                break;
            case R.id.submit_view:
                submitStock();
                break;
            // Opens the picker with the current label so the matching option is highlighted.
            case R.id.status_text:
                showStatusDialog(statusText.getText().toString());
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * The views are looked up later in onViewCreated through bindViews.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_status, container, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the month title and disables an arrow at either end, e.g. with 3 months, page 0
     * disables previous and page 2 disables next.
     */
    @Override
    public void onPageSelected(int position) {
        monthTitleView.setText(monthAdapter.getPageTitle(position));
        prevMonthButton.setEnabled(position != 0);
        nextMonthButton.setEnabled(position != monthAdapter.getMonths().size() - 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * bindViews must run before initListeners, which attaches listeners to the bound views and
     * starts the first load.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
        initListeners();
    }

    /**
     * Layout for two or more selected days: shows the status row and hides the status panel used
     * for a single day. Checking all-days here fires onCheckedChanged, which clears the single-day
     * boxes and gives the adapter weekdays 1 to 7.
     */
    private void showMultiSelection(List<CalendarDay> list) {
        submitView.setVisibility(View.VISIBLE);
        stockRow.setVisibility(View.VISIBLE);
        statusRowLayout.setVisibility(View.VISIBLE);
        rangeLayout.setVisibility(View.VISIBLE);
        stockLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.GONE);
        stockCountLabel.setVisibility(View.VISIBLE);
        stockEditText.clearFocus();
        allDaysCheckBox.setChecked(true);
        // The mode comes from the first selected day only: stockFlag "Y" gives MultiRemain with
        // the stock input visible; any other value hides the stock input and gives MultiNotRemain.
        if (list != null && !list.isEmpty()) {
            CalendarDay calendarDay = list.get(0);
            statusText.setText("正常");
            stockEditText.setText("");
            if (TextUtils.equals("Y", calendarDay.getPriceInfo().stockFlag)) {
                selectionMode = RoomSelectionMode.MultiRemain;
            } else {
                stockLayout.setVisibility(View.GONE);
                selectionMode = RoomSelectionMode.MultiNotRemain;
            }
        }
    }

    /**
     * Layout for exactly one selected day: hides the status row and shows the status panel, with
     * the label set from the day's stock status code.
     */
    private void showSingleSelection(List<CalendarDay> list) {
        submitView.setVisibility(View.VISIBLE);
        stockRow.setVisibility(View.VISIBLE);
        statusRowLayout.setVisibility(View.GONE);
        rangeLayout.setVisibility(View.VISIBLE);
        stockLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        stockCountLabel.setVisibility(View.VISIBLE);
        stockEditText.clearFocus();
        allDaysCheckBox.setChecked(true);
        if (list != null && !list.isEmpty()) {
            CalendarDay calendarDay = list.get(0);
            statusText.setText(toStatusLabel(calendarDay.getPriceInfo().stockStatus));
            stockEditText.setText("");
            // For a day with stockFlag "Y", infoLabel shows its current stock followed by the room
            // unit; otherwise the stock and status panels are hidden and the mode is
            // SingleNotRemain.
            if (TextUtils.equals("Y", calendarDay.getPriceInfo().stockFlag)) {
                infoLabel.setText(calendarDay.getPriceInfo().stock + "间");
                selectionMode = RoomSelectionMode.SingleRemain;
            } else {
                stockLayout.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                selectionMode = RoomSelectionMode.SingleNotRemain;
            }
        }
    }

    /**
     * Without a network connection it shows the error on the loading view, whose retry listener
     * calls this method again; otherwise it shows the cancelable dialog and asks the presenter for
     * the calendar.
     */
    private void loadRoomStatus() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            setLoading(true);
            if (presenter != null) {
                presenter.loadCalendar(goodsId, supplierId);
            }
        } else {
            showNetworkError("未连接到网络，请检查网络设置");
        }
    }

    /**
     * Fills the shared commitRequest from the selected days and the current mode, then shows the
     * dialog and sends the request. With no selected days it returns before any request is sent.
     */
    private void submitStock() {
        List<CalendarDay> calendarDays = monthAdapter.getSelectedDays();
        if (calendarDays == null || calendarDays.isEmpty()) {
            return;
        }
        // 准备提交的数据
        switch (selectionMode) {
            // A single day is sent as a one-day range whose weekday list holds only that day's
            // weekday.
            case SingleRemain: {
                CalendarDay firstDay = calendarDays.get(0);
                if (firstDay == null || firstDay.getPriceInfo() == null) {
                    return;
                }
                commitRequest.startDate = firstDay.getDate();
                commitRequest.endDate = firstDay.getDate();
                commitRequest.weekDays.clear();
                commitRequest.weekDays.add(getWeekDay(firstDay));
                // Stock is marked as set only when the field has text; e.g. typing "5" gives
                // isSetStock "Y" and stock "5", while an empty field gives "N" and a null stock.
                commitRequest.isSetStock = TextUtils.isEmpty(stockEditText.getText().toString()) ? "N" : "Y";
                commitRequest.stockFlag = "Y";
                commitRequest.stock = TextUtils.isEmpty(stockEditText.getText().toString()) ? null : String.valueOf(stockCount);
                String status = toStatusCode(statusText.getText().toString());
                // Status is marked as changed only when it differs from the day's stored code,
                // e.g. a day stored as LESS with the label still 紧张 maps to LESS and gives "N".
                commitRequest.isSetStockStatus = TextUtils.equals(status, firstDay.getPriceInfo().stockStatus) ? "N" : "Y";
                commitRequest.stockStatus = status;
                commitRequest.isDays = false;
                break;
            }
            case SingleNotRemain: {
                CalendarDay firstDay = calendarDays.get(0);
                if (firstDay == null || firstDay.getPriceInfo() == null) {
                    return;
                }
                commitRequest.startDate = firstDay.getDate();
                commitRequest.endDate = firstDay.getDate();
                commitRequest.weekDays.clear();
                commitRequest.weekDays.add(getWeekDay(firstDay));
                commitRequest.isSetStock = "N";
                commitRequest.stockFlag = "N";
                commitRequest.stock = null;
                String status = toStatusCode(statusText.getText().toString());
                commitRequest.isSetStockStatus = TextUtils.equals(status, firstDay.getPriceInfo().stockStatus) ? "N" : "Y";
                commitRequest.stockStatus = status;
                commitRequest.isDays = false;
                break;
            }
            // The range runs from the first to the last day in the order the adapter returns them;
            // weekDays holds each distinct weekday once, in order of first appearance.
            case MultiRemain: {
                CalendarDay firstDay = calendarDays.get(0);
                CalendarDay lastDay = calendarDays.get(calendarDays.size() - 1);
                if (firstDay == null || firstDay.getPriceInfo() == null || lastDay == null || lastDay.getPriceInfo() == null) {
                    return;
                }
                commitRequest.startDate = firstDay.getDate();
                commitRequest.endDate = lastDay.getDate();
                commitRequest.weekDays.clear();
                for (CalendarDay day : calendarDays) {
                    int weekDay = getWeekDay(day);
                    if (!commitRequest.weekDays.contains(weekDay)) {
                        commitRequest.weekDays.add(weekDay);
                    }
                }
                commitRequest.isSetStock = TextUtils.isEmpty(stockEditText.getText().toString()) ? "N" : "Y";
                commitRequest.stockFlag = "Y";
                commitRequest.stock = TextUtils.isEmpty(stockEditText.getText().toString()) ? null : String.valueOf(stockCount);
                String status = toStatusCode(statusText.getText().toString());
                // For several days the status is always marked as set, with no comparison against
                // stored values.
                commitRequest.isSetStockStatus = "Y";
                commitRequest.stockStatus = status;
                commitRequest.isDays = true;
                break;
            }
            // Same range and weekday handling as MultiRemain, but stock is never sent.
            case MultiNotRemain: {
                CalendarDay firstDay = calendarDays.get(0);
                CalendarDay lastDay = calendarDays.get(calendarDays.size() - 1);
                if (firstDay == null || firstDay.getPriceInfo() == null || lastDay == null || lastDay.getPriceInfo() == null) {
                    return;
                }
                commitRequest.startDate = firstDay.getDate();
                commitRequest.endDate = lastDay.getDate();
                commitRequest.weekDays.clear();
                for (CalendarDay day : calendarDays) {
                    int weekDay = getWeekDay(day);
                    if (!commitRequest.weekDays.contains(weekDay)) {
                        commitRequest.weekDays.add(weekDay);
                    }
                }
                commitRequest.isSetStock = "N";
                commitRequest.stockFlag = "N";
                commitRequest.stock = null;
                String status = toStatusCode(statusText.getText().toString());
                commitRequest.isSetStockStatus = "Y";
                commitRequest.stockStatus = status;
                commitRequest.isDays = true;
                break;
            }
            case None:
            default:
                break;
        }
        // The dialog shown here is meant to be closed by the view callbacks, each of which calls
        // hideLoading.
        this.setLoading(true);
        presenter.submitTimePrice(commitRequest);
    }

    private void initActionBar() {
        actionBar.getTitleView().setText("房态库存信息");
        actionBar.setup();
    }

    /**
     * weekCheckBoxes must be filled in this order (all, then 1 to 7) because list index doubles as
     * the weekday number. A new view replaces the boxes of an earlier one.
     */
    private void initListeners() {
        // Clearing first prevents boxes from an earlier view from staying in the list when the
        // view is recreated.
        weekCheckBoxes.clear();
        weekCheckBoxes.add(allDaysCheckBox);
        weekCheckBoxes.add(dayCheckBox1);
        weekCheckBoxes.add(dayCheckBox2);
        weekCheckBoxes.add(dayCheckBox3);
        weekCheckBoxes.add(dayCheckBox4);
        weekCheckBoxes.add(dayCheckBox5);
        weekCheckBoxes.add(dayCheckBox6);
        weekCheckBoxes.add(dayCheckBox7);
        allDaysCheckBox.setOnCheckedChangeListener(this);
        dayCheckBox2.setOnCheckedChangeListener(this);
        dayCheckBox3.setOnCheckedChangeListener(this);
        dayCheckBox4.setOnCheckedChangeListener(this);
        dayCheckBox5.setOnCheckedChangeListener(this);
        dayCheckBox6.setOnCheckedChangeListener(this);
        dayCheckBox7.setOnCheckedChangeListener(this);
        dayCheckBox1.setOnCheckedChangeListener(this);
        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        statusText.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        stockEditText.addTextChangedListener(stockTextWatcher);
        // The adapter is created before its selection listener is set and before any calendar data
        // arrives in showCalendar.
        monthPager.setAdapter(monthAdapter = new MonthAdapter(getContext()));
        monthPager.addOnPageChangeListener(this);
        monthAdapter.setSelectionListener(dateSelectListener);
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadRoomStatus();
            }
        });
        // The presenter must exist before loadRoomStatus, which skips the request while it is
        // null.
        presenter = new HotelTimePricePresenter(getContext(), this);
        loadRoomStatus();
    }

    /**
     * Hides the loading dialog before showing the caution toast.
     */
    @Override
    public void showToast(String msg) {
        hideLoading();
        ToastUtils.showToastWithIcon(getContext(), msg, R.drawable.toast_icon_caution);
    }

    /**
     * The bundle is read in onCreate by readArguments, using the keys supplierId, goodsId,
     * productId, bu, auditStatus, payTarget and the category id constant.
     */
    public static RoomStatusFragment newInstance(Bundle bundle) {
        RoomStatusFragment fragment = new RoomStatusFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns a status label into a status code; any label other than 满房 or 紧张, including null,
     * becomes NORMAL.
     */
    private String toStatusCode(String status) {
        if (TextUtils.equals("满房", status)) {
            return "FULL";
        } else if (TextUtils.equals("紧张", status)) {
            return "LESS";
        } else {
            return "NORMAL";
        }
    }

    /**
     * Also sets up the action bar once the views are bound.
     */
    private void bindViews(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        monthPager = (ViewPager) view.findViewById(R.id.month_pager);
        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        prevMonthButton = (ImageButton) view.findViewById(R.id.prev_arrow_view);
        nextMonthButton = (ImageButton) view.findViewById(R.id.next_arrow_view);
        monthTitleView = (TextView) view.findViewById(R.id.month_text);
        submitView = (TextView) view.findViewById(R.id.submit_view);
        allDaysCheckBox = (CheckBox) view.findViewById(R.id.all_check_view);
        dayCheckBox2 = (CheckBox) view.findViewById(R.id.check_view_2);
        dayCheckBox3 = (CheckBox) view.findViewById(R.id.check_view_3);
        dayCheckBox4 = (CheckBox) view.findViewById(R.id.check_view_4);
        dayCheckBox5 = (CheckBox) view.findViewById(R.id.check_view_5);
        dayCheckBox6 = (CheckBox) view.findViewById(R.id.check_view_6);
        dayCheckBox7 = (CheckBox) view.findViewById(R.id.check_view_7);
        dayCheckBox1 = (CheckBox) view.findViewById(R.id.check_view_1);
        decreaseButton = (Button) view.findViewById(R.id.decrease_view);
        increaseButton = (Button) view.findViewById(R.id.increase_view);
        stockEditText = (EditText) view.findViewById(R.id.content_view);
        stockRow = view.findViewById(R.id.stock_count_layout);
        statusRowLayout = (LinearLayout) view.findViewById(R.id.status_layout);
        rangeLayout = (RelativeLayout) view.findViewById(R.id.stock_select_range_layout);
        stockLayout = (RelativeLayout) view.findViewById(R.id.stock_count_input_layout);
        statusLayout = (RelativeLayout) view.findViewById(R.id.stock_status_layout);
        stockCountLabel = (TextView) view.findViewById(R.id.edit_hint);
        infoLabel = (TextView) view.findViewById(R.id.info_text);
        statusText = (TextView) view.findViewById(R.id.status_text);
        initActionBar();
    }

    /**
     * Does nothing when the host activity is not a BaseActivity.
     */
    public void setLoading(boolean loading) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showCancelableDialog(loading);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    /**
     * Called once the calendar loads: shows the content, hands the months to the adapter and sets
     * the arrows as if page 0 were shown.
     */
    @Override
    public void showCalendar(List<List<CalendarDay>> months) {
        loadingView.showContent();
        contentLayout.setVisibility(View.VISIBLE);
        hideLoading();
        monthAdapter.setMonths(months);
        monthTitleView.setText(monthAdapter.getPageTitle(monthPager.getCurrentItem()));
        prevMonthButton.setEnabled(false);
        nextMonthButton.setEnabled(true);
    }

    @Override
    public void showLoadError(String msg) {
        contentLayout.setVisibility(View.GONE);
        loadingView.showError(msg, R.drawable.toast_icon_caution);
        hideLoading();
    }

    /**
     * Unlike showLoadError, it shows the message without the caution icon.
     */
    public void showNetworkError(String msg) {
        contentLayout.setVisibility(View.GONE);
        loadingView.showError(msg);
        hideLoading();
    }

    /**
     * Closes the host activity after showing the message.
     */
    @Override
    public void showMessageAndExit(String msg) {
        hideLoading();
        ToastUtils.showToast(getContext(), msg);
        getActivity().finish();
    }

    /**
     * Inverse of toStatusCode: FULL gives 满房, LESS gives 紧张, and anything else, including null,
     * gives 正常.
     */
    private String toStatusLabel(String status) {
        if (TextUtils.equals("FULL", status)) {
            return "满房";
        }
        if (TextUtils.equals("LESS", status)) {
            return "紧张";
        }
        return "正常";
    }

    /**
     * Submits the weekday value exactly as CalendarDay reports it.
     */
    private int getWeekDay(CalendarDay day) {
        return day.getWeekday();
    }

    // 提交数据
    private final CommitGoodsTimePriceBean commitRequest = new CommitGoodsTimePriceBean();

    /**
     * Chooses the panel layout from how many days are selected: 0 resets, 1 shows the single-day
     * layout, and any larger count shows the multi-day layout.
     */
    private MonthAdapter.SelectedCountListener dateSelectListener = new MonthAdapter.SelectedCountListener() {
        @Override
        public void onSelectedCountChanged(int count) {
            switch (count) {
                case 0:
                    resetPanels();
                    break;

                case 1:
                    showSingleSelection(monthAdapter.getSelectedDays());
                    break;

                default:
                    showMultiSelection(monthAdapter.getSelectedDays());
                    break;
            }
        }
    };

    /**
     * Guards onCheckedChanged against re-entry while it unchecks boxes itself.
     */
    private boolean syncingChecks = false;

    /**
     * Closes the picker and writes the chosen label to statusText, which submitStock later
     * converts with toStatusCode.
     */
    private View.OnClickListener statusOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            statusDialog.dismiss();
            switch (view.getId()) {
                case R.id.normal_text:
                    statusText.setText("正常");
                    break;
                case R.id.tight_text:
                    statusText.setText("紧张");
                    break;
                case R.id.full_text:
                    statusText.setText("满房");
                    break;

            }
        }
    };

    /**
     * Highlights the option matching the label with the theme colour and a tick, and dims the
     * other two; any label other than 正常 or 紧张 highlights the full option.
     */
    private void updateStatusColors(String status) {
        if (TextUtils.equals(status, "正常")) {
            normalStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_first_theme));
            tightStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            fullStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            normalStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.tick_icon), null);
            tightStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            fullStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (TextUtils.equals(status, "紧张")) {
            normalStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            tightStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_first_theme));
            fullStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            normalStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tightStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.tick_icon), null);
            fullStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            normalStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            tightStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dark));
            fullStatusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_first_theme));
            normalStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tightStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            fullStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.tick_icon), null);
        }
    }

    /**
     * 显示房态选择框
     */
    private void showStatusDialog(String status) {
        // The popup view and dialog are each created once and reused, so the three option
        // listeners are attached only once.
        if (popupView == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hotel_stock_status, null, false);
            normalStatusView = (TextView) popupView.findViewById(R.id.normal_text);
            tightStatusView = (TextView) popupView.findViewById(R.id.tight_text);
            fullStatusView = (TextView) popupView.findViewById(R.id.full_text);
            normalStatusView.setOnClickListener(statusOptionClickListener);
            tightStatusView.setOnClickListener(statusOptionClickListener);
            fullStatusView.setOnClickListener(statusOptionClickListener);
        }
        updateStatusColors(status);
        if (statusDialog == null) {
            statusDialog = new Dialog(getActivity(), R.style.MyDialog);
            statusDialog.setCancelable(true);
            statusDialog.setCanceledOnTouchOutside(true);
            statusDialog.setContentView(popupView);
        }
        statusDialog.show();
        // Each time it is shown, the window is placed at the bottom of the screen at full width,
        // with height fitted to its content.
        WindowManager.LayoutParams params = statusDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusDialog.getWindow().setAttributes(params);
    }
}
