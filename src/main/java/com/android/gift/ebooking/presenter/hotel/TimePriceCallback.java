/*
 * Handles the time-price reply. It parses the JSON and reports a failed or empty result. Otherwise
 * it builds the calendar on an IO thread and delivers it on the main thread. It holds the
 * presenter, today's millis and the start and end calendars, which CalendarOnSubscribe,
 * DayPriceFiller and CalendarConsumer read through it.
 */
package com.android.gift.ebooking.presenter.hotel;

import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.hotel.bean.HotelGoodsTimePriceResponse;
import com.android.gift.ebooking.utils.JsonUtils;

import rx.Observable;

import java.util.Calendar;

class TimePriceCallback extends HttpCallback {
    final HotelTimePricePresenter presenter;
    final long                    today;
    final Calendar                startDate;
    final Calendar                endDate;

    TimePriceCallback(HotelTimePricePresenter presenter, boolean intercept, long today, Calendar startDate, Calendar endDate) {
        super(intercept);
        this.presenter = presenter;
        this.today     = today;
        this.startDate = startDate;
        this.endDate   = endDate;
    }

    @Override
    public void onError(int errorNo, Throwable e) {
        // 向用户显示错误
        presenter.view.showLoadError(e.getMessage());
    }

    @Override
    public void onContent(String content) {
        HotelGoodsTimePriceResponse response =
                JsonUtils.fromJson(content, HotelGoodsTimePriceResponse.class);
        // 加载失败，或者没有产品
        if (response == null
                || response.data == null
                || response.data.ebkHotelGoodsTimePriceVOs == null
                || response.data.ebkHotelGoodsTimePriceVOs.isEmpty()) {
            // A parsed reply with no entries shows the server's own message. A reply that fails to
            // parse shows fixed text asking the user to check the details and try again.
            if (response != null){
                // 向用户显示错误
                presenter.view.showLoadError(response.getMessage());
            }else {
                presenter.view.showLoadError("没找到相应的产品，请核对信息后重试");
            }
            return;
        }

        // 在后台线程生成日历，在主线程回调
        Observable.create(new CalendarOnSubscribe(this, response))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CalendarConsumer(this));
    }
}
