/*
 * Turns a time-price response into a calendar grid. It indexes each valid price entry by its
 * parsed day. It then asks CalendarUtils.buildCalendar to lay out the days between the callback's
 * start and end calendars, filling each day through DayPriceFiller.
 */
package com.android.gift.ebooking.presenter.hotel;

import android.text.TextUtils;

import com.android.gift.ebooking.product.hotel.bean.HotelGoodsTimePriceResponse;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarUtils;

import rx.Observable;
import rx.Subscriber;

import java.util.HashMap;
import java.util.List;

class CalendarOnSubscribe implements Observable.OnSubscribe<List<List<CalendarDay>>> {
    final TimePriceCallback                    callback;
    final HotelGoodsTimePriceResponse response;

    CalendarOnSubscribe(TimePriceCallback callback, HotelGoodsTimePriceResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void call(Subscriber<? super List<List<CalendarDay>>> subscriber) {
        // 遍历数据
        HashMap<Long, HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO> priceInfoMap   = new HashMap<>();
        // An entry is skipped when it is null, has no specDate, or its specDate is not exactly 19
        // characters long. Only the first 10 characters are parsed, and the shortened text and the
        // parsed time are written back onto the entry itself.
        for (HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO vo : response.data.ebkHotelGoodsTimePriceVOs) {
            if (vo == null || TextUtils.isEmpty(vo.specDate) || vo.specDate.length() != 19) {
                continue;
            }
            vo.shortSpecDate = vo.specDate.substring(0, 10);
            vo.time = CalendarUtils.parseDate(vo.shortSpecDate);
            long time = vo.time;
            // A parsed time of 0 is never stored. When a later entry has the same day, it replaces
            // the earlier one in the map.
            if (0L != time) {
                priceInfoMap.put(time, vo);
            }
        }

        // Emits exactly one grid through onNext; the map is shared by reference with the filler.
        subscriber.onNext(CalendarUtils.buildCalendar(callback.startDate, callback.endDate,
                new DayPriceFiller(this, priceInfoMap)));
    }
}
