/*
 * Loads route time prices one calendar month at a time. loadMonthPrices turns a month offset into
 * the first and last day of that month and asks RouteTimePriceQueryApi for prices in that range.
 * It then reports the data or an error to RouteTimePriceMonthView along with the same offset. Each
 * callback captures its own offset, so responses for several requested months can be told apart
 * whatever order they arrive in.
 */
package com.android.gift.ebooking.product.route.presenter;

import android.content.Context;

import com.android.gift.ebooking.product.route.api.RouteTimePriceQueryApi;
import com.android.gift.ebooking.product.route.contract.RouteTimePriceMonthPresenter;
import com.android.gift.ebooking.product.route.contract.RouteTimePriceMonthView;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.route.bean.RouteTimePriceResponse;
import com.android.gift.ebooking.product.route.view.calendar.CalendarUtils;
import com.android.gift.ebooking.utils.JsonUtils;

import java.util.Calendar;

public class RouteTimePriceMonthPresenterImpl implements RouteTimePriceMonthPresenter {

    private Context context;
    private RouteTimePriceMonthView view;

    public RouteTimePriceMonthPresenterImpl(Context context, RouteTimePriceMonthView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * monthOffset counts months from the current month and is passed back to the view with the
     * result. The range runs from that month's first day to its last, so consecutive offsets do
     * not overlap.
     */
    public void loadMonthPrices(String productId, final int monthOffset) {
        // 每次加载一个月, 将这个月拼接成 beginDate 和 endDate
        Calendar start = Calendar.getInstance();
        // Starting from the 1st is what lets the end computation below land on the month's last
        // day. For example, offset 2 starts on the 1st of the month two ahead of now.
        CalendarUtils.setToFirstDayOfMonth(start);
        start.add(Calendar.MONTH, monthOffset);
        String beginDate = CalendarUtils.formatDate(start.getTimeInMillis());

        Calendar end = Calendar.getInstance();
        CalendarUtils.copyDate(start, end);
        // From the 1st, moving one month forward and then one day back gives the last day of the
        // same month, whether it has 28, 29, 30 or 31 days. For example, the 1st of a 30-day month
        // becomes the 1st of the next month, then the 30th.
        end.add(Calendar.MONTH, 1); // 下一个月
        end.add(Calendar.DATE, -1); // 下一个月少一天
        String endDate = CalendarUtils.formatDate(end.getTimeInMillis());

        HttpCallback callback = new HttpCallback(false) {
            @Override
            public void onError(int errorCode, Throwable e) {
                view.onMonthError(e, monthOffset);
            }

            @Override
            public void onContent(String content) {
                RouteTimePriceResponse response = JsonUtils.fromJson(content, RouteTimePriceResponse.class);
                // A missing data field counts as failure even when the body parsed. In that case
                // the server's message becomes the error text, while an unparsable body gets a
                // fixed not-found message.
                if(response == null || response.data == null) {
                    if(response != null) {
                        view.onMonthError(new Throwable(response.getMessage()), monthOffset);
                    } else {
                        view.onMonthError(new Throwable("没找到相应的产品，请核对信息后重试"), monthOffset);
                    }
                  return;
                }
                // A non-null but empty list still counts as loaded, not as an error.
                view.onMonthLoaded(response.data, monthOffset);
            }
        };
        RouteTimePriceQueryApi.queryRouteTimePrice(context, callback, productId, beginDate, endDate);
    }
}
