/*
 * Static helpers that format a Calendar as a yyyy-MM-dd date, parse yyyy-MM-dd HH:mm:ss strings,
 * compare calendar days and test a month offset. The two SimpleDateFormat instances are created
 * lazily on first use with the default locale and then reused on every later call.
 */
package com.android.gift.ebooking.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Calendar calendar){
        if(dateFormat == null)
            dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    private final static String DATE_FORMAT = "yyyy-MM-dd";

    private static SimpleDateFormat dateFormat;

    private final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat dateTimeFormat;

    /**
     * Compares the year, month and day-of-month fields, each read in its calendar's own time zone;
     * a null on either side returns false.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        if (calendar1 == null || calendar2 == null) {
            return false;
        }
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
                && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
                && (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Adds monthsLater to a copy of current, so current itself is not changed. It returns true
     * when that moment is strictly after compared; with monthsLater 3, it is true when compared
     * lies before the point three months on. Calendar.add clamps the day when the target month is
     * shorter.
     */
    public static boolean isAfterMonthsLater(Calendar current, Calendar compared, int monthsLater) {
        Calendar calendarLater = Calendar.getInstance();
        calendarLater.setTimeInMillis(current.getTimeInMillis());
        calendarLater.add(Calendar.MONTH, monthsLater);
        return calendarLater.getTimeInMillis() > compared.getTimeInMillis();
    }

    /**
     * Null or blank input returns null, and so does text that fails to parse: the stack trace is
     * printed, not thrown. A parsed value is returned in a Calendar in the default time zone.
     */
    public static Calendar parseDateTime(String timeStr){
        if(timeStr == null || timeStr.trim().length() == 0)
            return null;
        if(dateTimeFormat == null)
            dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
        try {
            Date date = dateTimeFormat.parse(timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
