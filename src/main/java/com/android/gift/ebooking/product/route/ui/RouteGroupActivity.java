/*
 * Shows a route product's departures on a calendar paged by month. Product details come from the
 * launching Intent. A ViewPager with a MonthAdapter shows one month per page, and the presenter
 * loads each month's prices by month offset. Replies arrive in onMonthLoaded or onMonthError
 * tagged with that offset, so they reach the right page even after the user has swiped. Tapping a
 * day that has a departure opens GroupStatusActivity, and the edited record it returns replaces
 * that day's cell.
 */
package com.android.gift.ebooking.product.route.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.activity.BaseActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.product.route.presenter.RouteTimePriceMonthPresenterImpl;
import com.android.gift.ebooking.product.route.contract.RouteTimePriceMonthView;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;
import com.android.gift.ebooking.product.route.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.route.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.route.view.calendar.MonthAdapter;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.StatusBarUtils;
import com.android.gift.ebooking.utils.ToastUtils;
import com.android.gift.ebooking.view.ActionBarView;

import java.util.List;

/**
 * 选择团期
 */
public class RouteGroupActivity extends BaseActivity implements RouteTimePriceMonthView {

    private ActionBarView actionBar;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView titleView;
    private ViewPager viewPager;
    private MonthAdapter monthAdapter;
    private RouteTimePriceMonthPresenterImpl presenter;

    private String channelType;
    private String productId;
    private String productName;
    private String businessUnit;

    /**
     * True for categories 15 and 16. It is passed to MonthAdapter when the adapter is built.
     */
    private boolean isSpecialMode;

    /**
     * Must run before setupViews, because isSpecialMode is read when MonthAdapter is built and
     * productId is read by loadPageData. finish() only schedules closing, so onCreate still goes
     * on to findViews and setupViews with these fields null.
     */
    private void readIntentExtras() {
        Bundle intentExtras = getIntent().getBundleExtra("bundle");
        if (intentExtras == null) {
            finish();
            return;
        }

        channelType = intentExtras.getString(OrderConstants.categoryIdKey);
        productId = intentExtras.getString("productId");
        productName = intentExtras.getString("productName");
        businessUnit = intentExtras.getString("bu");
        // Calling equals on the constant avoids a NullPointerException when the category extra is
        // missing.
        if ("15".equals(channelType) || "16".equals(channelType)) {
            // 品类 15、16 使用特殊模式
            isSpecialMode = true;
        }

    }

    private void findViews() {
        actionBar = (ActionBarView) findViewById(R.id.ab_title);
        prevButton = (ImageButton) findViewById(R.id.ib_prev);
        nextButton = (ImageButton) findViewById(R.id.ib_next);
        titleView = (TextView) findViewById(R.id.month_label);
        viewPager = (ViewPager) findViewById(R.id.vp_pages);
    }

    private void setupViews() {
        actionBar.getTitleView().setText("选择团期");
        actionBar.initDefaults();
        // The right button returns to MainActivity and clears the activities above it in the task.
        actionBar.getRightImageButton().setImageResource(R.drawable.left_menu_icon);
        actionBar.getRightImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteGroupActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Page 0 is the first month, so there is nothing before it. onPageSelected re-enables the
        // button on later pages.
        prevButton.setEnabled(false);

        monthAdapter = new MonthAdapter(this,isSpecialMode);
        viewPager.setAdapter(monthAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(monthAdapter.getPageTitle(position));
                prevButton.setEnabled(position != 0);

                // canLoadMonth keeps a page that is already loaded or loading from being fetched
                // again when it is revisited.
                if (monthAdapter.canLoadMonth(position)) {
                    loadPageData(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        monthAdapter.setDayClickListener(new CalendarAdapter.OnDayClickListener() {
            @Override
            public void onDayClick(CalendarDay calendarDay, int monthOffset) {
                // A day needs both a price record and enabled to open. With a record but not
                // enabled it shows the expired toast, and with no record it shows the no-departure
                // toast.
                if (calendarDay.getPriceInfo() != null) {
                    if(calendarDay.enabled){
                        Intent intent = new Intent(RouteGroupActivity.this, GroupStatusActivity.class);
                        Bundle bundle = new Bundle();

                        // The record travels as Serializable, alongside the product extras, the
                        // cell's date and its weekday.
                        bundle.putSerializable("data", calendarDay.getPriceInfo());
                        bundle.putString(OrderConstants.categoryIdKey, channelType);
                        bundle.putString("productId", productId);
                        bundle.putString("productName", productName);
                        bundle.putString("bu", businessUnit);
                        bundle.putString("spec_date", calendarDay.getDate());
                        bundle.putInt("week", calendarDay.getDayOfWeek());
                        intent.putExtra("bundle", bundle);
                        // The request code must match the case in onActivityResult, or the edited
                        // record is never applied.
                        startActivityForResult(intent, 4369);

                    } else {
                        ToastUtils.showToastWithIcon(RouteGroupActivity.this, "该团期已过期", R.drawable.icon_common_fail);
                    }
                } else {
                    ToastUtils.showToastWithIcon(RouteGroupActivity.this, "该日无团期", R.drawable.icon_common_fail);
                }
            }
        });

        // ViewPager does not call onPageSelected for its first page, so the title and the first
        // load are set up by hand here and below.
        titleView.setText(monthAdapter.getPageTitle(0));

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // The presenter takes this activity as both context and view. It must exist before
        // loadPageData(0) runs.
        presenter = new RouteTimePriceMonthPresenterImpl(this, this);
        loadPageData(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 4369:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK reply with a bundle updates a cell. The returned record
                    // replaces the cell whose date matches its specDate.
                    Bundle bundle = data.getBundleExtra("bundle");
                    if (bundle != null) {
                        EBKRouteTimePriceVO timePriceVO = (EBKRouteTimePriceVO)bundle.getSerializable("data");
                        monthAdapter.updateSingleDay(timePriceVO);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_route_group);

        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.status_bar_color));

        // Order matters: the extras feed setupViews, and setupViews needs the views found first.
        readIntentExtras();
        findViews();
        setupViews();
    }

    /**
     * The month is marked loading before the request, so a quick swipe back does not start a
     * second fetch. The offset is sent along so the reply is bound to this month.
     */
    private void loadPageData(int monthOffset) {
        showCancelableDialog(true);
        monthAdapter.setMonthLoading(monthOffset, true);
        presenter.loadMonthPrices(productId, monthOffset);
    }

    @Override
    public void onMonthError(Throwable cause, int monthOffset) {
        // Clearing the loading mark lets the month be requested again later. The error message is
        // shown to the user.
        dismissDialog();
        monthAdapter.setMonthLoading(monthOffset, false);
        ToastUtils.showToastWithIcon(this, cause.getMessage(), R.drawable.icon_common_fail);
    }

    @Override
    public void onMonthLoaded(List<EBKRouteTimePriceVO> data, int monthOffset) {
        dismissDialog();
        // Binding goes to the page for the reply's offset, whichever page is currently showing.
        if (monthAdapter != null) {
            monthAdapter.bindMonthData(monthOffset, data);
        }
    }
}
