/*
 * Builds a ticket-order search form with two parts: a type selector and keyword box in the action
 * bar, and a start and end date pair tied to either visit time or pass time. The chosen type
 * index, held in searchType, sets the hint, the input type and the request parameter name.
 * doSearch posts the form and shows a progress dialog. QueryCallback parses the reply and, on code
 * 1 with data, opens QueryOrderResultActivity with the results JSON and the same criteria. Both
 * date fields use one shared DatePickerDialog, whose listener reads dateTarget to know which
 * calendar to change.
 */
package com.android.gift.ebooking.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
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
import com.android.gift.ebooking.model.PassOrderListResponse;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.utils.DateUtils;
import com.android.gift.ebooking.utils.DensityUtils;
import com.android.gift.ebooking.utils.JsonUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.ChoicePopup;
import com.android.gift.ebooking.view.SearchView2;
import com.alsaria.networksdk.RequestParams;

import java.util.Calendar;

/**
 * 门票订单查询页面
 * <p/>
 * <pre>
 * 搜索类型决定输入框的提示信息和inputType
 * 搜索类型数组索引 搜索类型 说明
 * 0 orderId 订单号
 * 1 productName 产品名称
 * 2 passportCode 辅助码
 * 3 mobile 手机号
 * 4 fullName 取票人姓名
 * </pre>
 */
public class TicketOrderQueryActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * 搜索类型字符串数组
     */
    public static final String[] searchTypeLabels = new String[]{
            "订单号",
            "产品名称",
            "辅助码",
            "手机号",
            "取票人姓名"
    };

    private TextView typeText;//搜索类型文本

    /**
     * 搜索关键字
     */
    private EditText searchEdit;
    private Button actionButton;

    //单选按钮组
    private RadioButton visitTimeRadio;

    private TextView startDateText;
    private TextView endDateText;

    /**
     * Index into searchTypeLabels. It also picks the case in refreshSearchType, doSearch and
     * QueryCallback.onContent, so those three switches must keep the array's order. It starts at
     * 0, the order id.
     */
    private int searchType = 0;
    /**
     * Created on the first search and reused for every later request.
     */
    private QueryCallback queryCallback;
    /**
     * Built on first use and then reused. Its listener is fixed at creation, so the field being
     * edited is passed through dateTarget rather than through a new dialog.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Both calendars start at the current date and time. onDateSet changes only year, month and
     * day, so the time of day stays the one from screen creation.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * 0 means the start date is being picked and 1 the end date. It is set in onClick just before
     * showDatePicker and read in DatePickedListener.onDateSet.
     */
    private int dateTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_order_query);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue));
        // initActionBar must run before refreshSearchType, which uses searchEdit and typeText.
        // initActionBar and initRadioButtons must both run before bindClickListeners, which
        // registers listeners on the views they look up.
        initCalendars();
        initActionBar();
        initRadioButtons();
        refreshSearchType();
        bindClickListeners();
    }

    /**
     * 初始化日历
     */
    private void initCalendars() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.action_bar_view);
        actionBarView.getBackButton().setVisibility(View.VISIBLE);
        SearchView2 searchView = actionBarView.getSearchView();
        searchView.setVisibility(View.VISIBLE);
        searchEdit = searchView.getEditText();
        // With the search action set, the keyboard's search key reaches onEditorAction.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(TicketOrderQueryActivity.this);
        // This hint and the label below are replaced as soon as onCreate calls refreshSearchType.
        searchEdit.setHint("请输入订单号");
        actionButton = actionBarView.getActionButton();
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.query);
        typeText = searchView.getTypeTextView();
        typeText.setText("订单号");
        searchView.getTypeIndicator().setVisibility(View.VISIBLE);
        // A tap on the type selector reaches onClick, which opens the choice popup under typeText.
        searchView.getTypeSelector().setOnClickListener(this);
    }

    /**
     * 初始化时间搜索按钮
     */
    private void initRadioButtons() {
        // Only this radio's checked state is read later; it alone decides between the visit-time
        // and pass-time parameters. The pass-time radio is only given a label.
        visitTimeRadio = (RadioButton) findViewById(R.id.radio_visitTime);//出游时间
        RadioButton performTimeRadio = (RadioButton) findViewById(R.id.radio_performTime);//通关时间
        startDateText = (TextView) findViewById(R.id.tv_start_date);//开始时间
        endDateText = (TextView) findViewById(R.id.tv_end_date);//结束时间

        visitTimeRadio.setText("出游时间");
        performTimeRadio.setText("通关时间");
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        actionButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
    }

    //------------------------------事件处理-----------------------------------------

    /**
     * 当搜索类型被选中时调用此方法来更新搜索关键字输入框的提示文本和输入类型
     */
    private void refreshSearchType() {
        //搜索条件文本框显示相应选中项的提示信息
        searchEdit.setHint("请输入" + searchTypeLabels[searchType]);
        // Clearing the box keeps a keyword typed for one type from being sent under another, such
        // as letters left in a number-only field.
        searchEdit.setText("");
        //根据搜索类型设置输入类型
        switch (searchType) {
            // Order id, passport code and mobile get a numeric keyboard; product name and full
            // name get plain text.
            case 0:
                searchEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                break;
            case 1:
                searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                break;
            case 2:
                searchEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                break;
            case 3:
                searchEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                break;
            case 4:
                searchEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                break;
        }
        //显示当前搜索类型
        typeText.setText(searchTypeLabels[searchType]);
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_label://选择搜索类型
                showTypePicker(typeText);
                break;
            case R.id.tv_action://发起搜索
                doSearch();
                break;
            case R.id.tv_start_date://选择开始时间
                // dateTarget must be set before the dialog opens, because the reused listener
                // reads it when a date is chosen.
                dateTarget = 0;
                showDatePicker(startCalendar);
                break;
            case R.id.tv_end_date://选择结束时间
                dateTarget = 1;
                showDatePicker(endCalendar);
                break;
            default:
                break;
        }
    }

    /**
     * 输入法搜索键回调
     */
    @Override
    public boolean onEditorAction(TextView editorView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch();
        }
        return false;
    }

    private void showTypePicker(View anchor) {
        // The popup gets the current index so it can mark it. A choice stores the new index and
        // refreshes the hint, input type and label.
        ChoicePopup popup = new ChoicePopup(this, searchTypeLabels, searchType);
        popup.setOnChoiceListener(new ChoicePopup.OnChoiceListener() {
            @Override
            public void onChoose(int index) {
                searchType = index;
                refreshSearchType();
            }

            @Override
            public void onDismiss() {
            }
        });
        // The offsets are converted from dp to pixels, so the popup sits at the same visual offset
        // on any screen density.
        popup.showBelow(anchor, DensityUtils.dpToPx(this, -18), DensityUtils.dpToPx(this, 8));
    }

    /**
     * 发起搜索事件
     */
    private void doSearch() {
        // 隐藏输入法
        hideSoftInput(searchEdit);
        // 获取关键字
        String keywords = searchEdit.getText().toString().trim();
        String startDate = startDateText.getText().toString().trim();
        String endDate = endDateText.getText().toString().trim();
        // Dates count as set only when neither text still shows its placeholder label. The search
        // is refused only when the keyword is empty and the dates are not both set. For example, a
        // keyword with untouched dates passes, and so does an empty keyword with both dates
        // picked.
        if (TextUtils.isEmpty(keywords) && (TextUtils.equals(startDate, "开始时间") || TextUtils.equals(endDate, "结束时间"))) {
            ToastUtils.showToast(getApplicationContext(), "请输入搜索内容或时间");
            return;
        }
        // 创建HTTP请求参数
        RequestParams params = new RequestParams();
        // 设置搜索类型和关键字
        switch (searchType) {
            // Only the parameter for the current type is sent. The keyword is trimmed and may be
            // empty when the search relies on dates alone.
            case 0:
                params.put("orderId", keywords);
                break;
            case 1:
                params.put("productName", keywords);
                break;
            case 2:
                params.put("passportCode", keywords);
                break;
            case 3:
                params.put("mobile", keywords);
                break;
            case 4:
                params.put("fullName", keywords);
                break;
        }
        //设置搜索时间
        if (!(TextUtils.equals("开始时间", startDateText.getText().toString().trim()) ||
                TextUtils.equals("结束时间", endDateText.getText().toString().trim()))) {
            // The range is added only when both texts have left their placeholders. The checked
            // radio picks the visit-time pair and anything else picks the pass-time pair. Values
            // are taken from the calendars through DateUtils.formatDate, the same call that fills
            // the date texts.
            if (visitTimeRadio.isChecked()) {//出游时间
                params.put("startItemVisitTime", DateUtils.formatDate(startCalendar));
                params.put("endItemVisitTime", DateUtils.formatDate(endCalendar));
            } else {//不选默认通关时间
                params.put("startPerformTime", DateUtils.formatDate(startCalendar));
                params.put("endPerformTime", DateUtils.formatDate(endCalendar));
            }
        }

        //设置分页、用户标志和版本
        params.put("pageSize", "10");
        // Only the first page of 10 orders is requested.
        params.put("page", "1");
        params.put("userFlag", PreferenceUtils.getStringOrNull(getApplicationContext(), "userFlag"));
        params.put("version", "2.0.0");
        // 发起HTTP请求
        HttpApi.post(this, "https://api.ticketing.example/cebk/router/rest.do?method=api.com.ticket.order.queryOrder", params, getQueryCallback());
        // The dialog opened here is dismissed in all three of QueryCallback's handlers.
        showDialog();
    }

    /**
     * 取得搜索回调
     */
    private HttpCallback getQueryCallback() {
        if (queryCallback == null) {
            queryCallback = new QueryCallback();
        }
        return queryCallback;
    }

    /**
     * 搜索回调
     */
    private class QueryCallback extends HttpCallback {
        @Override
        public void onError(int errorNo, Throwable e) {
            ToastUtils.showToastWithIcon(getApplicationContext(), getString(R.string.server_error), R.drawable.ic_warning);
            dismissDialog();
        }

        @Override
        public void onContent(String content) {
            // Success needs a non-null response with code 1 and non-null data. Anything else shows
            // the not-found toast.
            PassOrderListResponse response = JsonUtils.fromJson(content, PassOrderListResponse.class);
            if ((response != null && response.getCode() == 1) && response.data != null) {
                Intent intent = new Intent(TicketOrderQueryActivity.this, QueryOrderResultActivity.class);
                //设置时间
                if (!(TextUtils.equals("开始时间", startDateText.getText()) ||
                        TextUtils.equals("结束时间", endDateText.getText()))) {
                    // The criteria are read again from the views and calendars when the reply
                    // arrives, split by the same radio as the request. The calendars travel as
                    // Serializable extras.
                    if (visitTimeRadio.isChecked()) {//出游时间
                        intent.putExtra("start_visit_time", startCalendar);
                        intent.putExtra("end_visit_time", endCalendar);
                    } else {//不选默认通关时间
                        intent.putExtra("start_perform_time", startCalendar);
                        intent.putExtra("end_perform_time", endCalendar);
                    }
                }
                //设置搜索条件
                String keywords = searchEdit.getText().toString().trim();
                // Extra names differ from the request parameter names; for example, orderId is
                // sent as order_id.
                switch (searchType) {
                    case 0:
                        intent.putExtra("order_id", keywords);
                        break;
                    case 1:
                        intent.putExtra("product_name", keywords);
                        break;
                    case 2:
                        intent.putExtra("passport_code", keywords);
                        break;
                    case 3:
                        intent.putExtra("mobile", keywords);
                        break;
                    case 4:
                        intent.putExtra("full_name", keywords);
                        break;
                }
                //将订单结果传入下一个Activity
                intent.putExtra("order_list_json", JsonUtils.toJson(response.data));
                // The results travel as the JSON of response.data under order_list_json.
                startActivity(intent);
            } else {
                ToastUtils.showToastWithIcon(getApplicationContext(), "没有找到相应的结果", R.drawable.ic_warning);
            }
            //关闭对话框提示
            dismissDialog();
        }

        @Override
        public void onSuccessIntercepted(String content) {
            super.onSuccessIntercepted(content);
            // The base handling runs first, then the dialog closes, so an intercepted reply does
            // not leave it open.
            dismissDialog();
        }
    }

    /**
     * Calendar.MONTH is zero-based, the same base DatePickerDialog uses, so the month is passed
     * without any shift.
     */
    private void showDatePicker(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickedListener(), year, month, day);
        } else {
            // The reused dialog is moved to the date of whichever field was tapped this time.
            datePickerDialog.updateDate(year, month, day);
        }

        datePickerDialog.show();
    }

    /**
     * 日期选择后回调
     */
    private class DatePickedListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picked date is stored first and then checked with isDateRangeValid. If the check
            // fails, the opposite end is moved one month away from the new date and its text is
            // updated. For example, picking 31 January as the start with an end that fails the
            // check sets the end to 28 February (29 in a leap year), because Calendar.add clamps
            // the day to the month's length.
            switch (dateTarget) {
                case 0://选择开始时间
                    startCalendar.set(year, month, day);
                    if (!isDateRangeValid()) {
                        // setTimeInMillis copies the instant instead of sharing the object, so the
                        // add below changes only endCalendar.
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                        endCalendar.add(Calendar.MONTH, 1);
                        setDateText(endDateText, endCalendar);
                    }
                    setDateText(startDateText, startCalendar);
                    break;
                case 1://选择结束时间
                    endCalendar.set(year, month, day);
                    if (!isDateRangeValid()) {
                        // Mirror of the start case: the start moves one month before the new end,
                        // so an end of 31 March gives a start of 28 or 29 February.
                        startCalendar.setTimeInMillis(endCalendar.getTimeInMillis());
                        startCalendar.add(Calendar.MONTH, -1);
                        setDateText(startDateText, startCalendar);
                    }
                    setDateText(endDateText, endCalendar);
                    break;
            }
        }
    }

    /**
     * 日期范围是否有效
     */
    private boolean isDateRangeValid() {
        //开始时间早于或等于结束时间，且时间范围在一个月内
        return (startCalendar.before(endCalendar) || DateUtils.isSameDay(startCalendar, endCalendar))
                && DateUtils.isAfterMonthsLater(startCalendar, endCalendar, 1);
    }

    /**
     * 根据指定的日历设置日期文本
     */
    private void setDateText(TextView dateText, Calendar calendar) {
        // Uses the same formatting as the request parameters, so the shown date matches what is
        // sent.
        dateText.setText(DateUtils.formatDate(calendar));
    }
}
