/*
 * Converts between date strings and milliseconds, and counts whole days between dates, using
 * SimpleDateFormat in the default time zone.
 */
package com.android.gift.ebooking.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils2 {

    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月d日");
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A string that does not match "yyyy-MM-dd HH:mm:ss" returns 0, which callers cannot tell
     * apart from the epoch itself.
     */
    public static long parseDateTimeToMillis(String date){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            parsed = dateFormat.parse(date);
        } catch (ParseException e) {
            return 0;
        }
        return parsed.getTime();
    }
    
    /**
     * Returns date2 minus date1 in days, so an earlier date2 gives a negative result. If date2
     * fails to parse, both times stay 0 and the result is 0.
     */
    public static int daysBetween(String date1, String date2) {
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

        long time1 = 0;
        long time2 = 0;
        try {
            time2 = myFormatter.parse(date2).getTime();
            time1 = myFormatter.parse(date1).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The integer division truncates, so a span shorter than a full 24 hours, such as one that
        // crosses a daylight-saving change, loses a day.
        return (int) ((time2 - time1) / (24 * 60 * 60 * 1000));
    }
    
    /**
     * Zero-padded month and day, unlike the unpadded pattern in chineseDateFormat.
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
    }
    
}
