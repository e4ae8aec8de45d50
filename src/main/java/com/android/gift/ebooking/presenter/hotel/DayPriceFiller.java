/*
 * Called by CalendarUtils.buildCalendar for each day it lays out. It disables days before the
 * stored start of today and attaches the matching price entry.
 */
package com.android.gift.ebooking.presenter.hotel;

import com.android.gift.ebooking.product.hotel.bean.HotelGoodsTimePriceResponse;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarUtils;

import java.util.HashMap;

/**
 * 填充日历信息
 */
class DayPriceFiller implements CalendarUtils.CalendarDayCallback {
    final HashMap<Long, HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO> priceMap;
    final CalendarOnSubscribe                      onSubscribe;

    DayPriceFiller(CalendarOnSubscribe onSubscribe, HashMap<Long, HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO> priceMap) {
        this.onSubscribe = onSubscribe;
        this.priceMap    = priceMap;
    }

    /**
     * The lookup finds an entry only when time equals a key parsed from specDate exactly; a day
     * without an entry has null passed to setPriceInfo.
     */
    @Override
    public void fillDay(CalendarDay calendarDay, long time) {
        // 禁用今天之前的日期
        if (time < onSubscribe.callback.today) {
            // Only days strictly earlier than today's millis are disabled, so today itself stays
            // enabled.
            calendarDay.enabled = false;
        }
        // 填充数据
        calendarDay.setPriceInfo(priceMap.get(time));
    }
}
