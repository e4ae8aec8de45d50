/*
 * Hands the finished calendar grid, a list of lists of CalendarDay, to the view of the presenter
 * that owns the callback.
 */
package com.android.gift.ebooking.presenter.hotel;

import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;

import java.util.List;

class CalendarConsumer implements rx.functions.Action1<List<List<CalendarDay>>> {
    final TimePriceCallback callback;

    CalendarConsumer(TimePriceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void call(List<List<CalendarDay>> calendarDays) {
        // Runs on the main thread because TimePriceCallback observes on
        // AndroidSchedulers.mainThread().
        callback.presenter.view.showCalendar(calendarDays);
    }
}
