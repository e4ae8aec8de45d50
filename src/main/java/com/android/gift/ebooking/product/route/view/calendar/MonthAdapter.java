/*
 * Pager of month calendars starting at the current month, with one page per month offset and no
 * practical end. Each month is held in a RouteGroupMonthBean built on first display. monthTitles
 * maps a page position to a month key, and monthBeans maps that key to the bean, so both
 * position-based and date-based updates reach the same bean. Callers check canLoadMonth, mark the
 * month with setMonthLoading, then supply data with bindMonthData; updateSingleDay patches one day
 * by its date.
 */
package com.android.gift.ebooking.product.route.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;
import com.android.gift.ebooking.product.route.bean.RouteGroupMonthBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MonthAdapter extends PagerAdapter {

    private final Context context;
    private SparseArray<String> monthTitles = new SparseArray<>();
    private HashMap<String, RouteGroupMonthBean> monthBeans = new HashMap<>();
    private CalendarAdapter.OnDayClickListener dayClickListener;
    private Calendar baseCalendar;

    private boolean showPriceFlag = false;

    public MonthAdapter(Context context,boolean showPriceFlag) {
        this.context = context;
        this.showPriceFlag = showPriceFlag;
        baseCalendar = Calendar.getInstance();
        // All page positions are offsets from the first day of the current month; position 0 is
        // built eagerly.
        CalendarUtils.setToFirstDayOfMonth(baseCalendar);

        RouteGroupMonthBean monthBean = new RouteGroupMonthBean(this.context,baseCalendar,0,this.showPriceFlag);
        monthTitles.put(0, monthBean.getMonth());
        monthBeans.put(monthBean.getMonth(),monthBean);
    }

    public void setDayClickListener(CalendarAdapter.OnDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < monthTitles.size()) {
            String monthStr = monthTitles.get(position);
            if (!TextUtils.isEmpty(monthStr)) {
                monthStr = monthStr.replaceFirst("-", "年");
                return monthStr + "月";
            }
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.ebk_route_view_calendar_item, container, false);

        CalendarView calendarView = (CalendarView) rootView.findViewById(R.id.pager_item_calendar);
        // A bean is built only when the position is not below the number of beans stored; lower
        // positions reuse the bean found through monthTitles.
        if (position >= monthBeans.size()) {
            RouteGroupMonthBean monthBean = new RouteGroupMonthBean(this.context,baseCalendar,position,this.showPriceFlag);
            monthTitles.put(position, monthBean.getMonth());
            monthBeans.put(monthBean.getMonth(),monthBean);
        }
        RouteGroupMonthBean monthBean = monthBeans.get(monthTitles.get(position));
        // Assigned again on every page creation, so a listener set after earlier pages were built
        // still reaches new pages.
        monthBean.getAdapter().setOnDayClickListener(dayClickListener);
        calendarView.setCalendarAdapter(monthBean.getAdapter());
        container.addView(rootView);
        return rootView;
    }

    @Override
    public int getCount() {
        // Gives an effectively unbounded forward run of months.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public boolean canLoadMonth(int pos){
        if (pos >= monthTitles.size()){
            return false;
        }
        RouteGroupMonthBean monthBean = monthBeans.get(monthTitles.get(pos));
        // True only for a known month that has neither loaded nor started loading, so each month
        // is requested once.
        return monthBean != null && !monthBean.hasLoadData && !monthBean.isLoading;
    }

    public void setMonthLoading(int pos,boolean isLoading){
        if (pos >= monthTitles.size()){
            return ;
        }
        RouteGroupMonthBean monthBean = monthBeans.get(monthTitles.get(pos));
        if (monthBean != null){
            monthBean.isLoading = isLoading;
        }
    }

    /**
     * Positions whose month has not been built yet are ignored.
     */
    public void bindMonthData(int pos,List<EBKRouteTimePriceVO> data){
        if (pos >= monthTitles.size()){
            return ;
        }
        RouteGroupMonthBean monthBean = monthBeans.get(monthTitles.get(pos));
        if (monthBean != null){
            monthBean.bindData(data);
        }
    }

    public void updateSingleDay(EBKRouteTimePriceVO vo){
        // Dates shorter than ten characters are ignored; the first seven characters select the
        // month bean.
        if (vo == null || vo.specDate == null || vo.specDate.length() < 10){
            return ;
        }
        String monthKey = vo.specDate.substring(0,7);
        RouteGroupMonthBean monthBean = monthBeans.get(monthKey);
        if (monthBean != null){
            monthBean.bindSingleData(vo);
        }
    }
}
