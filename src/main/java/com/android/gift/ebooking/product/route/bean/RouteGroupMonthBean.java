/*
 * One month page of the departure calendar. The constructor builds day cells for the month
 * monthOffset months after firstDate and owns a CalendarAdapter over them. Price records are
 * merged into those cells by date, all at once through bindData or one at a time through
 * bindSingleData. hasLoadData and isLoading are public so callers can track the month's load
 * state.
 */
package com.android.gift.ebooking.product.route.bean;

import android.content.Context;
import android.text.TextUtils;

import com.android.gift.ebooking.product.route.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.route.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.route.view.calendar.CalendarUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteGroupMonthBean {

    public boolean hasLoadData = false;
    public boolean isLoading = false;
    private List<CalendarDay> calendarItems;
    private CalendarAdapter adapter;

    private String month;

    public RouteGroupMonthBean(Context context, Calendar firstDate, int monthOffset,boolean showPriceFlag) {
        Calendar monthCalendar = Calendar.getInstance();
        // The date is copied so add() below does not shift the caller's firstDate.
        CalendarUtils.copyDate(firstDate, monthCalendar);
        // Calendar.add rolls the year. For example, a November first date with offset 2 gives
        // January of the next year.
        monthCalendar.add(Calendar.MONTH, monthOffset);
        month = CalendarUtils.formatYearMonth(monthCalendar);

        calendarItems = CalendarUtils.buildCalendarDays(monthCalendar);

        adapter = new CalendarAdapter(context,monthOffset,showPriceFlag);
        adapter.setItems(calendarItems);
    }

    public void bindData(List<EBKRouteTimePriceVO> priceInfos) {
        // Even a null list marks the month loaded and clears loading.
        hasLoadData = true;
        isLoading = false;
        if (priceInfos == null) {
            return;
        }

        // A date-to-cell map lets each record find its cell in one lookup. If two records share a
        // date, the later one wins.
        Map<String, CalendarDay> dayMap = new HashMap<>();
        for (CalendarDay day : calendarItems) {
            dayMap.put(day.getDate(), day);
        }

        for (EBKRouteTimePriceVO item : priceInfos) {
            // Records shorter than ten characters, or whose date falls outside this month, are
            // skipped. A value such as "yyyy-MM-dd HH:mm:ss" is cut to "yyyy-MM-dd" to match the
            // cell key.
            if (!TextUtils.isEmpty(item.specDate) && item.specDate.length() >= 10) {
                String dateKey = item.specDate.substring(0, 10);
                CalendarDay day = dayMap.get(dateKey);
                if (day != null) {
                    day.setPriceInfo(item);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike bindData, this takes substring with no length check, so a null or short specDate
     * throws. It refreshes the adapter only when a cell matches and stops at the first match.
     */
    public void bindSingleData(EBKRouteTimePriceVO priceVO) {
        for (CalendarDay day : calendarItems) {
            if (TextUtils.equals(day.getDate(), priceVO.specDate.substring(0, 10))) {
                day.setPriceInfo(priceVO);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public CalendarAdapter getAdapter() {
        return adapter;
    }

    public String getMonth() {
        return month;
    }
}
