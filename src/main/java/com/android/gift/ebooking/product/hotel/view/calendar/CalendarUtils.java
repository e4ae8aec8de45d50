/*
 * Builds the month grids for the room-status calendar. Each month's list starts with a title cell,
 * then padding up to the first weekday, then one cell per day that the caller's callback fills.
 * normalize hands off to the inherited clearTime, and copyCalendar copies an instant without
 * sharing Calendar instances.
 */
package com.android.gift.ebooking.product.hotel.view.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for the room-status calendar. Days are numbered like Calendar.DAY_OF_WEEK,
 * Sunday 1 to Saturday 7, as in the route calendar, whose clearTime and formatDate serve here too.
 */
public class CalendarUtils extends com.android.gift.ebooking.product.route.view.calendar.CalendarUtils {

    /**
     * Fills each built day; time is the day's midnight in millis.
     */
    public interface CalendarDayCallback {
        void fillDay(CalendarDay day, long time);
    }

    public static void normalize(Calendar calendar) {
        clearTime(calendar);
    }

    public static void copyCalendar(Calendar from, Calendar to) {
        // Only the instant is copied; the time zone and other settings of to stay unchanged.
        to.setTimeInMillis(from.getTimeInMillis());
    }

    /**
     * Parses yyyy-MM-dd to midnight in millis, or 0 when the text is not such a date.
     */
    public static long parseDate(String date) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. parse
            // reads from the start of the text and ignores anything after the date, so a
            // "yyyy-MM-dd HH:mm" value gives that day's midnight.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * One list per month from start's month through end's month: a title cell dated the first of
     * the month, blank cells up to the first day's weekday (weeks start on Sunday), then every day
     * of the month, each handed to callback.
     */
    public static List<List<CalendarDay>> buildCalendar(Calendar start, Calendar end, CalendarDayCallback callback) {
        List<List<CalendarDay>> months = new ArrayList<List<CalendarDay>>();
        Calendar day = Calendar.getInstance();
        // clear() drops the time of day, so the cursor starts at midnight on the 1st and each add
        // below lands on a midnight.
        day.clear();
        day.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
        Calendar last = Calendar.getInstance();
        last.clear();
        last.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), 1);
        // Comparing the first days of the months makes end's day irrelevant; a start after end
        // gives an empty list.
        while (!day.after(last)) {
            List<CalendarDay> month = new ArrayList<CalendarDay>();
            month.add(new CalendarDay(CalendarDay.TYPE_MONTH_TITLE, formatDate(day.getTimeInMillis())));
            // Example: a month whose 1st is a Wednesday (4) gets blank cells for 1, 2 and 3, so
            // three blanks.
            for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
                month.add(new CalendarDay(CalendarDay.TYPE_EMPTY, ""));
            }
            // Read before the loop, while day is still on the 1st.
            int count = day.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < count; i++) {
                long time = day.getTimeInMillis();
                CalendarDay calendarDay = new CalendarDay(CalendarDay.TYPE_DAY, formatDate(time), day.get(Calendar.DAY_OF_WEEK));
                callback.fillDay(calendarDay, time);
                month.add(calendarDay);
                // After the last day the cursor sits on the next month's 1st, which the while test
                // and the next title then use.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            months.add(month);
        }
        return months;
    }
}
