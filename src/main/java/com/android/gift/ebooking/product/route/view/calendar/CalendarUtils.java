/*
 * Calendar helpers that build the cell list for one month grid. Several of them rewrite a Calendar
 * in place to midnight of a day: clear() wipes every field, and then the year, month and day are
 * set again. buildCalendarDays pads the month to whole Sunday-to-Saturday weeks and disables days
 * before today.
 */
package com.android.gift.ebooking.product.route.view.calendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarUtils {
    public static void copyDate(Calendar from, Calendar to) {
        int year = getYear(from);
        int month = getMonth(from);
        int date = getDayOfMonth(from);
        to.clear();
        to.set(year, month, date);
    }

    public static int getDayOfMonth(Calendar date) {
        return date.get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(Calendar date) {
        return date.get(Calendar.MONTH);
    }

    public static String formatYearMonth(Calendar date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return formatter.format(date.getTime());
    }

    public static int getYear(Calendar date) {
        return date.get(Calendar.YEAR);
    }

    /**
     * Dropping the time of day lets whole days be compared as milliseconds at midnight.
     */
    public static void clearTime(Calendar calendar) {
        int year = getYear(calendar);
        int month = getMonth(calendar);
        int date = getDayOfMonth(calendar);
        calendar.clear();
        calendar.set(year, month, date);
    }

    public static void setToFirstDayOfMonth(Calendar calendar) {
        int year = getYear(calendar);
        int month = getMonth(calendar);
        calendar.clear();
        calendar.set(year, month, 1);
    }

    public static String formatDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date(time));
    }

    public static List<CalendarDay> buildCalendarDays(Calendar monthCalendar) {
        if (monthCalendar == null) {
            throw new IllegalArgumentException("arguments should not be null!");
        }
        // Mutates the caller's calendar. It is walked forward day by day below and reset to the
        // first of the month at the end.
        setToFirstDayOfMonth(monthCalendar);

        Calendar currentCalendar = Calendar.getInstance();
        clearTime(currentCalendar);
        long currentTime = currentCalendar.getTimeInMillis();

        List<CalendarDay> items = new ArrayList<CalendarDay>();
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. A month starting on a Wednesday (4)
        // gets three leading blanks, and one starting on a Sunday gets none.
        int firstDay = monthCalendar.get(Calendar.DAY_OF_WEEK);

        // blank cells before the first day of the month, weeks start on Sunday
        for (int i = Calendar.SUNDAY; i < firstDay; i++) {
            items.add(new CalendarDay(CalendarDay.TYPE_EMPTY, ""));
        }

        int monthDaysCount = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < monthDaysCount; i++) {
            CalendarDay dayItem = new CalendarDay(CalendarDay.TYPE_DATE, formatDate(monthCalendar.getTimeInMillis()),monthCalendar.get(Calendar.DAY_OF_WEEK));
            // Only days strictly before today's midnight are disabled, so today stays selectable.
            if (monthCalendar.getTimeInMillis() < currentTime) {
                dayItem.enabled = false;
            }
            items.add(dayItem);
            monthCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // blank cells after the last day of the month to complete the week
        monthCalendar.add(Calendar.DAY_OF_MONTH, -1);
        int endDay = monthCalendar.get(Calendar.DAY_OF_WEEK);
        // A month ending on a Tuesday (3) gets 7 - 3 = 4 trailing blanks, and one ending on a
        // Saturday gets none, so the list length is a multiple of seven.
        for (int i = 0; i < Calendar.SATURDAY - endDay; i++) {
            items.add(new CalendarDay(CalendarDay.TYPE_EMPTY, ""));
        }

        setToFirstDayOfMonth(monthCalendar);

        return items;
    }

}
