/*
 * Lets a user pick dates on a month-paged calendar, edit the stock status and room count for them,
 * and send the change. onCreate copies the argument ids into one reusable commit bean.
 * onViewCreated binds the views, attaches listeners and asks the presenter for the calendar; the
 * view methods implemented here, showCalendar and showLoadError among them, take down the progress
 * dialog again. Each selection change in the month adapter reports a count that picks the
 * single-date or multi-date panel and sets selectionType, and the save button builds the bean from
 * that mode, the edited fields and the selected dates. The weekday check boxes filter the adapter,
 * and a text watcher keeps stockCount and the minus button in step with the stock field.
 */
package com.android.gift.ebooking.product.view;

import android.app.Activity;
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
import com.android.gift.ebooking.product.hotel.ui.RoomStatusFragment.RoomSelectionMode;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusView;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.MonthAdapter.SelectedCountListener;
import com.android.gift.ebooking.product.widget.calendar.horizontal.MonthAdapter;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.NetworkUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for pager changes, clicks and check box changes, and the
 * presenter gets it as its RoomStatusView, so all callbacks meet in the shared fields below.
 */
public class RoomStatusFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RoomStatusView {
    private LoadingView loadingView;
    private LinearLayout contentLayout;
    private ViewPager viewPager;
    private ActionBarView actionBar;
    private ImageButton prevMonthButton;
    private ImageButton nextMonthButton;
    private TextView monthTitleText;
    private TextView saveButton;

    private CheckBox allDaysCheckBox;
    private CheckBox weekCheckBox2;
    private CheckBox weekCheckBox3;
    private CheckBox weekCheckBox4;
    private CheckBox weekCheckBox5;
    private CheckBox weekCheckBox6;
    private CheckBox weekCheckBox7;
    private CheckBox weekCheckBox1;
    private List<CheckBox> checkBoxes = new ArrayList<>();

    Button decreaseButton;
    private Button increaseButton;
    EditText stockEditText;
    private View separatorView;
    private LinearLayout multiLayout;
    private RelativeLayout statusRow;
    private RelativeLayout stockCountRow;
    private RelativeLayout remainRow;
    private TextView statusLabel;

    TextView stockStatusText;
    private TextView remainCountText;

    MonthAdapter monthAdapter;

    private String supplierId;
    private String goodsId;

    /**
     * Set only by resetView and the two show methods, and read by submit to choose which bean
     * fields to fill.
     */
    private RoomSelectionMode selectionType = RoomSelectionMode.None;

    private HotelTimePricePresenter presenter;

    /**
     * One bean serves every submission. The identity fields are filled once in readArguments, and
     * submit overwrites the date, weekday and stock fields each time.
     */
    private final CommitGoodsTimePriceBean commitBean=new CommitGoodsTimePriceBean();

    /**
     * Mirrors the number in stockEditText. The watcher parses it on each edit, and the plus and
     * minus buttons write it back as text, which runs the watcher again. Both an empty field and a
     * typed 0 give 0 here, so submit checks the text to tell them apart.
     */
    int stockCount = 0;

    private TextWatcher stockTextWatcher=new SimpleTextWatcher(){

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text counts as 0. Text that is not an int, such as a number beyond
            // Integer.MAX_VALUE, is cleared; that setText re-enters this method with empty text,
            // which yields 0 again. The finally block disables the minus button whenever the count
            // is 0 or less, e.g. after "0" is typed.
            try {
                if(!TextUtils.isEmpty(s)){
                    stockCount = Integer.valueOf(s.toString());
                } else{
                    stockCount = 0;
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                stockEditText.setText("");
                stockCount = 0;
            } finally {
                if (stockCount <= 0) {
                    decreaseButton.setEnabled(false);
                } else {
                    decreaseButton.setEnabled(true);
                }
            }
        }

    };

    /**
     * A count of 0 means nothing is selected, 1 means one date, and any other value means several dates.
     * Each path also sets selectionType, which decides what submit sends.
     */
    private SelectedCountListener monthSelectListener = new SelectedCountListener() {
        @Override
        public void onSelectedCountChanged(int count) {
            switch (count) {
                case 0:
                    resetView();
                    break;
                case 1:
                    showSingleDateView(monthAdapter.getSelectedDates());
                    break;
                default:
                    showMultiDateView(monthAdapter.getSelectedDates());
                    break;
            }
        }
    };

    // Set while check states are changed programmatically, so the listener ignores those changes
    private boolean updatingChecks = false;

    /**
     * onCreate reads these arguments under the keys "supplierId", "goodsId", "productId", "bu",
     * "auditStatus", "payTarget" and OrderConstants.categoryIdKey.
     */
    public static RoomStatusFragment newInstance(Bundle arguments) {
        RoomStatusFragment roomStatusFragment = new RoomStatusFragment();
        roomStatusFragment.setArguments(arguments);
        return roomStatusFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists, so commitBean already carries its identity fields by
        // the time the save button can call submit.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // bindViews must run first, because setupListeners attaches listeners to the bound views
        // and at its end starts loading.
        bindViews(view);
        setupListeners();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments every id stays null, and loadData then passes a null goodsId and
        // supplierId to the presenter.
        if(arguments!=null){
            supplierId=arguments.getString("supplierId");
            goodsId=arguments.getString("goodsId");

            commitBean.supplierId=supplierId;
            commitBean.suppGoodsId=goodsId;

            commitBean.categoryId=arguments.getString(OrderConstants.categoryIdKey);
            commitBean.productId=arguments.getString("productId");
            commitBean.bu=arguments.getString("bu");
            commitBean.auditStatus=arguments.getString("auditStatus");

            commitBean.payTarget=arguments.getString("payTarget");
        }
    }

    /**
     * Each widget is looked up by id. setupActionBar runs last because it needs the action bar to
     * be bound already.
     */
    private void bindViews(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        actionBar = (ActionBarView) view.findViewById(R.id.actionbar);
        prevMonthButton = (ImageButton) view.findViewById(R.id.prev_month_btn);
        nextMonthButton = (ImageButton) view.findViewById(R.id.next_month_btn);
        monthTitleText = (TextView) view.findViewById(R.id.month_title_view);
        saveButton = (TextView) view.findViewById(R.id.save_button);
        allDaysCheckBox = (CheckBox) view.findViewById(R.id.all_days_info);
        weekCheckBox2 = (CheckBox) view.findViewById(R.id.week_info_2);
        weekCheckBox3 = (CheckBox) view.findViewById(R.id.week_info_3);
        weekCheckBox4 = (CheckBox) view.findViewById(R.id.week_info_4);
        weekCheckBox5 = (CheckBox) view.findViewById(R.id.week_info_5);
        weekCheckBox6 = (CheckBox) view.findViewById(R.id.week_info_6);
        weekCheckBox7 = (CheckBox) view.findViewById(R.id.week_info_7);
        weekCheckBox1 = (CheckBox) view.findViewById(R.id.week_info_1);
        decreaseButton = (Button) view.findViewById(R.id.decrease_btn);
        increaseButton = (Button) view.findViewById(R.id.increase_btn);
        stockEditText = (EditText) view.findViewById(R.id.stock_count_edit_text);
        separatorView = view.findViewById(R.id.separator);
        multiLayout = (LinearLayout) view.findViewById(R.id.multi_layout);
        statusRow = (RelativeLayout) view.findViewById(R.id.stock_status_row);
        stockCountRow = (RelativeLayout) view.findViewById(R.id.stock_count_row);
        remainRow = (RelativeLayout) view.findViewById(R.id.stock_count_text_row);
        statusLabel = (TextView)view.findViewById(R.id.stockStatusLabel);
        remainCountText = (TextView) view.findViewById(R.id.stock_count_text);
        stockStatusText = (TextView) view.findViewById(R.id.stock_status_text);

        setupActionBar();
    }

    private void setupActionBar(){
        actionBar.getTitleView().setText("房态库存信息");

        actionBar.showBackButton();
    }

    private void setupListeners() {
        // The order matters. Index 0 is the all-days box and indices 1 to 7 match weekCheckBox1 to
        // weekCheckBox7, so onCheckedChanged can hand the indices straight to setWeekDays. A new
        // view replaces the boxes of an earlier one.
        checkBoxes.clear();
        checkBoxes.add(allDaysCheckBox);
        checkBoxes.add(weekCheckBox1);
        checkBoxes.add(weekCheckBox2);
        checkBoxes.add(weekCheckBox3);
        checkBoxes.add(weekCheckBox4);
        checkBoxes.add(weekCheckBox5);
        checkBoxes.add(weekCheckBox6);
        checkBoxes.add(weekCheckBox7);

        allDaysCheckBox.setOnCheckedChangeListener(this);
        weekCheckBox2.setOnCheckedChangeListener(this);
        weekCheckBox3.setOnCheckedChangeListener(this);
        weekCheckBox4.setOnCheckedChangeListener(this);
        weekCheckBox5.setOnCheckedChangeListener(this);
        weekCheckBox6.setOnCheckedChangeListener(this);
        weekCheckBox7.setOnCheckedChangeListener(this);
        weekCheckBox1.setOnCheckedChangeListener(this);

        prevMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        stockStatusText.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);

        stockEditText.addTextChangedListener(stockTextWatcher);

        // The adapter is created once the views exist. onCheckedChanged and the selection listener
        // both work through this field.
        monthAdapter = new MonthAdapter(getContext());
        viewPager.setAdapter(monthAdapter);
        viewPager.addOnPageChangeListener(this);
        monthAdapter.setSelectionListener(monthSelectListener);

        // Retry runs the same network check and request as the first load.
        loadingView.setRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        // The presenter is created before the first loadData, which skips the request while the
        // presenter is null.
        presenter = new HotelTimePricePresenter(getContext(), this);

        loadData();
    }

    final void loadData() {
        // With no network the request is skipped and loadingView shows the message in place of the
        // content. With a network the cancelable progress dialog is shown first, and it stays up
        // until a view callback calls hideProgress.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            setProgress(true);
            if (presenter != null) {
                presenter.loadCalendar(goodsId,supplierId);
            }
        } else {
            showEmptyMessage("未连接到网络，请检查网络设置");
        }
    }

    /**
     * Used when the selection count falls to 0. It hides every editing row and the save button and
     * sets the mode to None. The stock field and status label keep their last text; the show
     * methods overwrite them on the next non-empty selection.
     */
    final void resetView() {
        saveButton.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        multiLayout.setVisibility(View.GONE);
        statusRow.setVisibility(View.GONE);
        stockCountRow.setVisibility(View.GONE);
        remainRow.setVisibility(View.GONE);
        statusLabel.setVisibility(View.GONE);
        stockEditText.clearFocus();
        selectionType = RoomSelectionMode.None;
    }

    /**
     * Builds the panel for one date from its price info. If the all-days box was unchecked,
     * checking it here runs onCheckedChanged, which clears the weekday boxes and passes indices 1
     * to 7 to setWeekDays. With a null or empty list only the visibility changes happen, and
     * selectionType keeps its previous value.
     */
    private void showSingleDateView(List<CalendarDay> selectedDates) {
        saveButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        multiLayout.setVisibility(View.GONE);
        statusRow.setVisibility(View.VISIBLE);
        stockCountRow.setVisibility(View.VISIBLE);
        remainRow.setVisibility(View.VISIBLE);
        statusLabel.setVisibility(View.VISIBLE);
        stockEditText.clearFocus();
        allDaysCheckBox.setChecked(true);

        if (selectedDates == null || selectedDates.isEmpty()) {
            return;
        }

        CalendarDay selectedItem = selectedDates.get(0);
        // The stored status code is shown as its label, so the dialog and submit both start from
        // the day's current status.
        stockStatusText.setText(stockStatusToText(selectedItem.getPriceInfo().stockStatus));
        // The field starts empty, so in this mode submit sends no new count unless one is typed.
        stockEditText.setText("");

        // A stockFlag of "Y" marks a day that has a room count. The remaining count is shown, e.g.
        // stock 5 as "5间", and the stock rows stay visible. Any other flag, null included, hides
        // both stock rows, and the mode records that no count can be set.
        if (TextUtils.equals("Y", selectedItem.getPriceInfo().stockFlag)) {
            remainCountText.setText(selectedItem.getPriceInfo().stock + "间");
            selectionType = RoomSelectionMode.SingleRemain;
        } else {
            stockCountRow.setVisibility(View.GONE);
            remainRow.setVisibility(View.GONE);
            selectionType = RoomSelectionMode.SingleNotRemain;
        }
    }

    /**
     * Uses the single-date layout plus the weekday row, but without the remaining-count row. The
     * status label always starts at "正常" rather than at any day's stored status. Only the first
     * selected day's stockFlag decides whether the count row stays visible and which multi mode is
     * set.
     */
    private void showMultiDateView(List<CalendarDay> selectedDates) {
        saveButton.setVisibility(View.VISIBLE);
        separatorView.setVisibility(View.VISIBLE);
        multiLayout.setVisibility(View.VISIBLE);
        statusRow.setVisibility(View.VISIBLE);
        stockCountRow.setVisibility(View.VISIBLE);
        remainRow.setVisibility(View.GONE);
        statusLabel.setVisibility(View.VISIBLE);
        stockEditText.clearFocus();
        allDaysCheckBox.setChecked(true);

        if (selectedDates == null || selectedDates.isEmpty()) {
            return;
        }

        CalendarDay selectedItem = selectedDates.get(0);
        stockStatusText.setText("正常");
        stockEditText.setText("");

        if (TextUtils.equals("Y", selectedItem.getPriceInfo().stockFlag)) {
            selectionType = RoomSelectionMode.MultiRemain;
        } else {
            stockCountRow.setVisibility(View.GONE);
            selectionType = RoomSelectionMode.MultiNotRemain;
        }
    }

    /**
     * Maps status codes to labels: "FULL" to "满房", "LESS" to "紧张", and any other value, null
     * included, to "正常".
     */
    private String stockStatusToText(String stockStatus) {
        String stockStatusText = "正常";
        if (TextUtils.equals("FULL", stockStatus)) {
            stockStatusText = "满房";
        } else if (TextUtils.equals("LESS", stockStatus)) {
            stockStatusText = "紧张";
        }

        return stockStatusText;
    }

    /**
     * Reverses stockStatusToText for the three labels; any other text gives "NORMAL". A day stored
     * with a null status that is left at "正常" is therefore sent as "NORMAL".
     */
    private String textToStockStatus(String stockStatusText) {
        String stockStatus = "NORMAL";
        if (TextUtils.equals("满房", stockStatusText)) {
            stockStatus = "FULL";
        } else if (TextUtils.equals("紧张", stockStatusText)) {
            stockStatus = "LESS";
        }

        return stockStatus;
    }

    /**
     * Nothing is sent when no date is selected. Each case rewrites the date range, weekdays and
     * stock fields of the shared bean. In the two modes that track a count, an empty stock field
     * sends isSetStock "N" and a null stock, so 0 goes out only when "0" was typed.
     */
    private void submit() {
        List<CalendarDay> selectedDates = monthAdapter.getSelectedDates();
        if (selectedDates == null || selectedDates.isEmpty()) {
            return;
        }

        switch (selectionType) {
            case SingleRemain: {
                CalendarDay calendarDay = selectedDates.get(0);
                if (calendarDay == null || calendarDay.getPriceInfo() == null) {
                    return;
                }
                commitBean.startDate = calendarDay.getDate();
                commitBean.endDate = calendarDay.getDate();
                commitBean.weekDays.clear();
                commitBean.weekDays.add(getWeekDay(calendarDay));
                commitBean.isSetStock = TextUtils.isEmpty(stockEditText.getText().toString()) ? "N" : "Y";
                commitBean.stockFlag = "Y";
                commitBean.stock =TextUtils.isEmpty(stockEditText.getText().toString())?null:String.valueOf(stockCount);
                String newStockStatus = textToStockStatus(stockStatusText.getText().toString());
                // Single-date modes mark the status as changed only when it differs from the
                // stored code. For example, a "LESS" day left at "紧张" gives "N". A day with a null
                // status always gives "Y", because the mapped value is never null.
                commitBean.isSetStockStatus = TextUtils.equals(newStockStatus,calendarDay.getPriceInfo().stockStatus)?"N":"Y";
                commitBean.stockStatus = newStockStatus;
                commitBean.isDays = false;
                break;
            }
            case SingleNotRemain: {
                CalendarDay calendarDay = selectedDates.get(0);
                if (calendarDay == null || calendarDay.getPriceInfo() == null) {
                    return;
                }
                commitBean.startDate = calendarDay.getDate();
                commitBean.endDate = calendarDay.getDate();
                commitBean.weekDays.clear();
                commitBean.weekDays.add(getWeekDay(calendarDay));
                // Days without a tracked count never carry a stock value, whatever the field
                // holds.
                commitBean.isSetStock = "N";
                commitBean.stockFlag = "N";
                commitBean.stock = null;
                String newStockStatus = textToStockStatus(stockStatusText.getText().toString());
                commitBean.isSetStockStatus = TextUtils.equals(newStockStatus,calendarDay.getPriceInfo().stockStatus)?"N":"Y";
                commitBean.stockStatus = newStockStatus;
                commitBean.isDays = false;
                break;
            }
            case MultiRemain: {
                // The range runs from the first to the last entry of the adapter's list. The
                // weekday list holds each distinct getWeekDay value once, so getWeekDay values 1,
                // 2, 1 give [1, 2].
                CalendarDay firstDay = selectedDates.get(0);
                CalendarDay lastDay = selectedDates.get(selectedDates.size() - 1);
                if (firstDay == null || firstDay.getPriceInfo() == null || lastDay == null || lastDay.getPriceInfo() == null) {
                    return;
                }
                commitBean.startDate = firstDay.getDate();
                commitBean.endDate = lastDay.getDate();
                commitBean.weekDays.clear();
                for (CalendarDay day : selectedDates) {
                    int week = getWeekDay(day);
                    if (!commitBean.weekDays.contains(week)) {
                        commitBean.weekDays.add(week);
                    }
                }
                commitBean.isSetStock = TextUtils.isEmpty(stockEditText.getText().toString()) ? "N" : "Y";
                commitBean.stockFlag = "Y";
                commitBean.stock = TextUtils.isEmpty(stockEditText.getText().toString()) ? null : String.valueOf(stockCount);
                String newStockStatus = textToStockStatus(stockStatusText.getText().toString());
                // Multi-date modes always mark the status as set, with no comparison against the
                // stored values.
                commitBean.isSetStockStatus="Y";
                commitBean.stockStatus = newStockStatus;
                commitBean.isDays = true;

                break;
            }
            case MultiNotRemain: {
                CalendarDay firstDay = selectedDates.get(0);
                CalendarDay lastDay = selectedDates.get(selectedDates.size() - 1);
                if (firstDay == null || firstDay.getPriceInfo() == null || lastDay == null || lastDay.getPriceInfo() == null) {
                    return;
                }
                commitBean.startDate = firstDay.getDate();
                commitBean.endDate = lastDay.getDate();
                commitBean.weekDays.clear();
                for (CalendarDay day : selectedDates) {
                    int week = getWeekDay(day);
                    if (!commitBean.weekDays.contains(week)) {
                        commitBean.weekDays.add(week);
                    }
                }
                commitBean.isSetStock = "N";
                commitBean.stockFlag = "N";
                commitBean.stock = null;
                String newStockStatus = textToStockStatus(stockStatusText.getText().toString());
                commitBean.isSetStockStatus="Y";
                commitBean.stockStatus = newStockStatus;
                commitBean.isDays = true;
                break;
            }
            default:
                break;
        }

        // The progress shown here is cleared by showMessageAndExit, showToast or showLoadError.
        setProgress(true);
        presenter.submitTimePrice(commitBean);
    }

    private int getWeekDay(CalendarDay calendarDay) {
        return calendarDay.getWeekday();
    }

    // The "all days" box and the single weekday boxes exclude each other
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updatingChecks) {
            return;
        }

        // Checking the all-days box unchecks every weekday box, and checking a weekday box
        // unchecks the all-days box. updatingChecks is raised before each such setChecked, so the
        // nested callback returns at once. It is lowered only after setWeekDays at the end. For
        // example, checking all-days while boxes 2 and 5 are set makes two nested calls, and both
        // return early.
        if (allDaysCheckBox == buttonView && isChecked) {
            int size = checkBoxes.size();
            for (int i = 1; i < size; i++) {
                if (checkBoxes.get(i).isChecked()) {
                    updatingChecks = true;
                    checkBoxes.get(i).setChecked(false);
                }
            }
        } else if (allDaysCheckBox != buttonView && isChecked) {
            if (checkBoxes.get(0).isChecked()) {
                updatingChecks = true;
                checkBoxes.get(0).setChecked(false);
            }
        }

        // Any set that contains 0 is widened to indices 1 to 7. Unchecking changes no other box,
        // so unchecking box 3 while 3 and 6 are checked passes [6], and unchecking the last box
        // passes an empty list.
        ArrayList<Integer> checkedIndexList = new ArrayList<>();
        for (int i = 0, size = checkBoxes.size(); i < size; i++) {
            if (checkBoxes.get(i).isChecked()) {
                checkedIndexList.add(i);
            }
        }

        if (checkedIndexList.contains(0)) {
            checkedIndexList.clear();
            for (int i = 1; i <= 7; i++) {
                checkedIndexList.add(i);
            }
        }

        monthAdapter.setWeekDays(checkedIndexList);
        updatingChecks = false;
    }

    @Override
    public void showCalendar(List<List<CalendarDay>> months) {
        loadingView.hide();
        contentLayout.setVisibility(View.VISIBLE);
        hideProgress();

        monthAdapter.setMonths(months);
        monthTitleText.setText(monthAdapter.getPageTitle(viewPager.getCurrentItem()));
        prevMonthButton.setEnabled(false);
        nextMonthButton.setEnabled(true);
    }

    @Override
    public void showLoadError(String message) {
        contentLayout.setVisibility(View.GONE);
        // Hides the calendar and shows the error in loadingView, whose retry listener calls
        // loadData again.
        loadingView.showError(message, R.drawable.img_common_nodata);
        hideProgress();
    }

    /**
     * loadData calls this when there is no network; it replaces the content the same way
     * showLoadError does.
     */
    public void showEmptyMessage(String message) {
        contentLayout.setVisibility(View.GONE);
        loadingView.showMessage(message);
        hideProgress();
    }

    /**
     * The flag goes to the host's showCancelableDialog only when the host is a BaseActivity; under
     * any other activity nothing happens.
     */
    public void setProgress(boolean show) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).showCancelableDialog(show);
        }
    }

    public void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).dismissDialog();
        }
    }

    @Override
    public void showMessageAndExit(String message) {
        hideProgress();
        ToastUtils.showToast(getContext(), message);
        getActivity().finish();
    }

    @Override
    public void showToast(String message) {
        hideProgress();
        ToastUtils.showToastWithIcon(getContext(), message, R.drawable.img_common_nodata);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        monthTitleText.setText(monthAdapter.getPageTitle(position));
        prevMonthButton.setEnabled(position != 0);
        nextMonthButton.setEnabled(position != (monthAdapter.getMonths().size() - 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button: {
                submit();
                break;
            }
            case R.id.stock_status_text: {
                showStatusDialog(stockStatusText.getText().toString());
                break;
            }
            // arrowScroll moves the pager one page, and the resulting page change updates the
            // title and arrows through onPageSelected.
            case R.id.prev_month_btn:
                viewPager.arrowScroll(View.FOCUS_LEFT);
                break;
            case R.id.next_month_btn:
                viewPager.arrowScroll(View.FOCUS_RIGHT);
                break;
            case R.id.decrease_btn: {
                // The minus button never takes the count below 0. Writing the new text runs the
                // watcher, which parses it again and disables the button at 0, e.g. going from 1
                // to 0. The cursor moves to the end so further typing appends.
                if (stockCount > 0) {
                    stockCount--;
                    stockEditText.setText(String.valueOf(stockCount));
                    stockEditText.setSelection(stockEditText.getText().length());
                    break;
                }
                break;
            }
            case R.id.increase_btn: {
                // No upper bound is applied. Past Integer.MAX_VALUE the count wraps to a negative
                // number, which the watcher parses and answers by disabling the minus button.
                stockCount++;
                stockEditText.setText(String.valueOf(stockCount));
                stockEditText.setSelection(stockEditText.getText().length());
                break;
            }


        }
    }

    /**
     * The dialog and its option views are created on first use in showStatusDialog and reused
     * afterwards.
     */
    Dialog statusDialog;
    private View popupView;
    private TextView normalOption;
    private TextView tightOption;
    private TextView fullOption;

    /**
     * The option list is inflated and the dialog built only on the first call. Every call then
     * marks the option that matches the current label and sets bottom, full-width placement after
     * show().
     */
    private void showStatusDialog(String stockStatus) {
        if (popupView == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.layout_normal_status, null, false);
            normalOption = (TextView) popupView.findViewById(R.id.normalOption);
            tightOption = (TextView) popupView.findViewById(R.id.tightOption);
            fullOption = (TextView) popupView.findViewById(R.id.fullOption);
            normalOption.setOnClickListener(dialogClickListener);
            tightOption.setOnClickListener(dialogClickListener);
            fullOption.setOnClickListener(dialogClickListener);

        }

        // The marks are refreshed on every opening, because the label may have changed since the
        // last one.
        updateDialogColors(stockStatus);

        if (statusDialog == null) {
            statusDialog = new Dialog(getActivity(), R.style.myDialog);
            statusDialog.setCancelable(true);
            statusDialog.setCanceledOnTouchOutside(true);
            statusDialog.setContentView(popupView);
        }

        statusDialog.show();
        WindowManager.LayoutParams params = statusDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        statusDialog.getWindow().setAttributes(params);
    }

    /**
     * The dialog is dismissed first, then the chosen label is written. submit maps that label back
     * through textToStockStatus, so these three strings must match the ones there.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            statusDialog.dismiss();

            switch (v.getId()) {
                case R.id.normalOption: {
                    stockStatusText.setText("正常");
                    break;
                }
                case R.id.tightOption: {
                    stockStatusText.setText("紧张");
                    break;
                }
                case R.id.fullOption: {
                    stockStatusText.setText("满房");
                    break;
                }
            }
        }
    };

    /**
     * Colours the option whose label equals curStatus in red with the selected icon and resets the
     * other two. Any text other than "正常" or "紧张" marks the full option.
     */
    private void updateDialogColors(String curStatus) {
        if (TextUtils.equals(curStatus, "正常")) {
            normalOption.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FF5151));
            tightOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            fullOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            normalOption.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_selected), null);
            tightOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            fullOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (TextUtils.equals(curStatus, "紧张")) {
            normalOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            tightOption.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FF5151));
            fullOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            normalOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tightOption.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_selected), null);
            fullOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            normalOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            tightOption.setTextColor(ContextCompat.getColor(getContext(), R.color.black_262F36));
            fullOption.setTextColor(ContextCompat.getColor(getContext(), R.color.red_FF5151));
            normalOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tightOption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            fullOption.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.icon_selected), null);
        }
    }
}
