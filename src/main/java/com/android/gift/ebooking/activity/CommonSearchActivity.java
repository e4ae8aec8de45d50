/*
 * Hosts a search screen for one order category, chosen by the intent's type extra, which must be 1
 * to 3. The screen has a keyword box, two date fields and a choice between creation time and visit
 * time. The category sets the hint, the category id sent with each search, and the month span used
 * when a date is adjusted. A search builds RequestParams from whatever input is present and hands
 * them to an embedded OrderListFragment, which is created with the isSearch and searchType
 * arguments. Picking one date through the shared DatePickerDialog can move the other date so that
 * the pair passes isDateRangeValid.
 */
package com.android.gift.ebooking.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.fragment.OrderListFragment;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.utils.DateUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.SearchView2;
import com.alsaria.networksdk.RequestParams;

import java.util.Calendar;

public class CommonSearchActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private OrderListFragment orderListFragment;
    private SearchView2 searchView;
    private Button searchButton;
    private TextView startDateView;
    private TextView endDateView;
    private Calendar startDate;
    private Calendar endDate;
    private RadioButton createTimeRadio;
    private RadioButton visitTimeRadio;
    /**
     * Checked to lie in 1 to 3 in readIntentType, then matched against the LayoutItem order
     * constants.
     */
    private int searchType;
    /**
     * Created on first use and then reused. Its one listener reads pickingTarget to decide which
     * date to set.
     */
    private DatePickerDialog datePickerDialog;
    private int pickingTarget; //0:start;1：end
    private int monthRange = 1; //月的间隔默认是1个月，

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_2DA5F0));
        // readIntentType must run first, because initViews passes searchType to the fragment and
        // the calendars must exist. initActionBar and initViews must both precede
        // configureSearchHint, which uses searchView and visitTimeRadio.
        readIntentType();
        initActionBar();
        initViews();
        configureSearchHint();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // searchButton comes from initActionBar, so that method must have run.
        searchButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
    }

    private void initViews() {
        createTimeRadio = (RadioButton) findViewById(R.id.time_radio);
        visitTimeRadio = (RadioButton) findViewById(R.id.check_in_time_radio);
        startDateView = (TextView) findViewById(R.id.date_start_view);
        endDateView = (TextView) findViewById(R.id.date_end_view);
        // A recreated screen takes up its restored list instead of adding a second one.
        orderListFragment = (OrderListFragment) getSupportFragmentManager().findFragmentById(R.id.content_view);
        if (orderListFragment != null) {
            return;
        }
        orderListFragment = new OrderListFragment();
        Bundle data = new Bundle();
        data.putBoolean("isSearch", true);
        data.putInt("searchType",searchType);
        orderListFragment.setArguments(data);
        // commitAllowingStateLoss commits even if the activity state has already been saved,
        // instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.content_view, orderListFragment).commitAllowingStateLoss();
    }

    private void readIntentType() {
        // A missing extra yields -1, which throws just as 0 or 4 would, and ends onCreate.
        searchType = getIntent().getIntExtra("type", -1);
        if (1 > searchType || 3 < searchType) {
            throw new IllegalStateException("搜索类型错误，不能小于1或者大于3");
        }
        // Both dates start at the current time, so the first picker opens on today.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
    }

    private void configureSearchHint() {
        // A value that matches none of the cases keeps the layout's texts and a monthRange of 1.
        switch (searchType) {
            case LayoutItem.HOTEL_ORDER:
                searchView.setHint("请输入订单号/客人姓名");
                searchView.setTypeText("酒店");
                visitTimeRadio.setText("入住时间");
                monthRange = 3;
                break;
            case LayoutItem.ROUTE_ORDER:
                searchView.setHint("请输入订单号/产品编号/产品名称");
                searchView.setTypeText("线路");
                monthRange = 3;
                break;
            case LayoutItem.TICKET_ORDER:
                searchView.setHint("请输入订单号/产品编号/产品名称");
                searchView.setTypeText("门票");
                monthRange = 1;
                break;
            default:
                break;
        }
    }

    private void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.action_bar);
        actionBarView.getBackView().setVisibility(View.VISIBLE);
        searchView = actionBarView.getSearchView();
        searchView.setVisibility(View.VISIBLE);
        EditText editText = searchView.getEditText();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH); //软键盘搜索键
        // The keyboard's search key arrives in onEditorAction, which runs search.
        editText.setOnEditorActionListener(this);
        searchButton = actionBarView.getRightButton();
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setText(R.string.common_search);
        editText.setHint(R.string.business_common_search_hint);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                search();
                break;
            default:
                break;
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id runs the same search as the keyboard key.
            case R.id.tv_action:
                search();
                break;
            case R.id.date_start_view:
                // Records which field the shared dialog will fill when a date is set.
                pickingTarget = 0;
                showDatePicker(startDate);
                break;
            case R.id.date_end_view:
                pickingTarget = 1;
                showDatePicker(endDate);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a keyword or both dates; the placeholder texts mean a date was never picked. With a
     * keyword and only one date picked, the search still runs but sends no date filter, since
     * dates are added only when both fields hold real dates. The radio decides whether the dates
     * go out as create-time or visit-time keys.
     */
    private void search() {
        hideKeyboard();
        String inputText = searchView.getKeyword();
        String startText = startDateView.getText().toString().trim();
        String endText = endDateView.getText().toString().trim();
        if (TextUtils.isEmpty(inputText) && (TextUtils.equals(startText, "开始时间") || TextUtils.equals(endText, "结束时间"))) {
            ToastUtils.showToast(getApplicationContext(), "请输入搜索内容或时间");
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("categoryId", getCategoryId() + "");
        if (!TextUtils.isEmpty(inputText)) {
            requestParams.put("input", inputText);
        }
        if (!TextUtils.equals(startText, "开始时间") && !TextUtils.equals(endText, "结束时间")) {
            if (createTimeRadio.isChecked()) {
                requestParams.put("startCreateTime", DateUtils.formatDate(startDate));
                requestParams.put("endCreateTime", DateUtils.formatDate(endDate));
            } else {
                requestParams.put("startVisitTime", DateUtils.formatDate(startDate));
                requestParams.put("endVisitTime", DateUtils.formatDate(endDate));
            }
        }
        if (null != orderListFragment) {
            orderListFragment.search(requestParams);
        }
    }

    /**
     * Maps the category to its server id: hotel 1, route 14, ticket 5. Any other value falls back
     * to 1.
     */
    private int getCategoryId() {
        switch (searchType) {
            case LayoutItem.HOTEL_ORDER:
                return 1;
            case LayoutItem.ROUTE_ORDER:
                return 14;

            case LayoutItem.TICKET_ORDER:
                return 5;

            default:
                break;
        }
        return 1;
    }


    /**
     * Opens the dialog at the given calendar's date; when the dialog is reused, updateDate only
     * moves its selection.
     */
    private void showDatePicker(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        if (null == datePickerDialog) {
            datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DateSetListener(), year, month, day);
        } else {
            datePickerDialog.updateDate(year, month, day);
        }
        datePickerDialog.show();
    }

    private void setDateText(TextView textView, Calendar date) {
        textView.setText(DateUtils.formatDate(date));
    }

    /**
     * True when start is not after end (the same day counts) and DateUtils.isAfterMonthsLater
     * accepts the pair for monthRange.
     */
    private boolean isDateRangeValid() {

        return (startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate)) && DateUtils.isAfterMonthsLater(startDate, endDate, monthRange);
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {

        /**
         * Sets the chosen date, and if the pair fails isDateRangeValid, moves the other date
         * exactly monthRange months away. For example, with monthRange 1 and end on 1 March,
         * picking a start of 10 March puts start after end, so end becomes 10 April and both
         * labels update.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            switch (pickingTarget) {
                case 0:
                    startDate.set(year, month, dayOfMonth);
                    if (!isDateRangeValid()) {
                        endDate.setTimeInMillis(startDate.getTimeInMillis());
                        endDate.add(Calendar.MONTH, monthRange);
                        setDateText(endDateView, endDate);
                    }
                    setDateText(startDateView, startDate);
                    break;
                case 1:
                    // For example, with monthRange 3 and start on 20 January, picking an end of 5
                    // January fails the check, so start becomes 5 October of the year before.
                    endDate.set(year, month, dayOfMonth);
                    if (!isDateRangeValid()) {
                        startDate.setTimeInMillis(endDate.getTimeInMillis());
                        startDate.add(Calendar.MONTH, -monthRange);
                        setDateText(startDateView, startDate);
                    }
                    setDateText(endDateView, endDate);
                    break;
                default:
                    break;
            }
        }
    }
}
