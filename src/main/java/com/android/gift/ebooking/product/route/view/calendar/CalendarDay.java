/*
 * One cell of the month grid. A cell is either TYPE_EMPTY padding or a TYPE_DATE day with its
 * yyyy-MM-dd date, day of week and optional price record. CalendarAdapter reads the type, date,
 * enabled flag and price record to draw the cell.
 */
package com.android.gift.ebooking.product.route.view.calendar;

import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;

public class CalendarDay {

    private int type;
    private String date;
    private int dayOfWeek;

    /**
     * Set to false by buildCalendarDays for days before today; CalendarAdapter greys such days
     * out.
     */
    public boolean enabled = true;

    public EBKRouteTimePriceVO getPriceInfo() {
        return priceInfo;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public CalendarDay(int type, String date) {
        this(type, date, 0);
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setPriceInfo(EBKRouteTimePriceVO priceInfo) {
        this.priceInfo = priceInfo;
    }

    /**
     * Null until setPriceInfo is called; CalendarAdapter then shows no icon or labels.
     */
    private EBKRouteTimePriceVO priceInfo;

    public CalendarDay(int type, String date, int dayOfWeek) {
        this.type = type;
        this.date = date;
        this.dayOfWeek = dayOfWeek;
    }

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_DATE = 10;


}
