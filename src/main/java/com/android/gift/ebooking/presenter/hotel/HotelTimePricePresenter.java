/*
 * Drives the room status screen. loadCalendar requests two years of daily prices and leaves
 * parsing and rendering to TimePriceCallback. submitTimePrice sends edited prices and reports
 * either success or the server's message. view is package-visible because TimePriceCallback and
 * CalendarConsumer read it through this presenter.
 */
package com.android.gift.ebooking.presenter.hotel;

import android.content.Context;

import com.android.gift.ebooking.model.BaseModel;
import com.android.gift.ebooking.network.hotel.GoodsTimePriceApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.product.hotel.bean.CommitGoodsTimePriceBean;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusView;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarUtils;
import com.android.gift.ebooking.utils.JsonUtils;

import java.util.Calendar;

/**
 * 调整时间价格页面管理逻辑
 */

public class HotelTimePricePresenter {

    private Context context;
    RoomStatusView view;

    public HotelTimePricePresenter(Context context, RoomStatusView view) {
        this.context = context;
        this.view = view;
    }

    public void loadCalendar(String suppGoodsId, String supplierId) {
        // todayTime sets the earliest enabled day; DayPriceFiller disables any day whose time is
        // lower.
        Calendar today = Calendar.getInstance();
        CalendarUtils.clearTime(today);
        long todayTime = today.getTimeInMillis();

        Calendar calendar = Calendar.getInstance();
        CalendarUtils.normalize(calendar);
        String startDate = CalendarUtils.formatDate(calendar.getTimeInMillis());

        Calendar endCalendar = Calendar.getInstance();
        CalendarUtils.copyCalendar(calendar, endCalendar);
        // The range ends one day before the same date two years later, so a start on the 10th of a
        // month ends on the 9th of that month two years on.
        endCalendar.add(Calendar.YEAR, 2);
        endCalendar.add(Calendar.DATE, -1);
        String endDate = CalendarUtils.formatDate(endCalendar.getTimeInMillis());

        // The callback keeps both Calendar objects and reads them again when the grid is built, so
        // changing them after this call would change the grid.
        TimePriceCallback callback = new TimePriceCallback(this, false, todayTime, calendar, endCalendar);

        GoodsTimePriceApi.loadGoodsTimePrice(context,
                callback,
                suppGoodsId,
                supplierId,
                startDate,
                endDate);
    }

    public void submitTimePrice(CommitGoodsTimePriceBean bean) {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onError(int errorNo, Throwable e) {
                view.showToast(e.getMessage());
            }

            @Override
            public void onContent(String content) {
                BaseModel model = JsonUtils.fromJson(content, BaseModel.class);
                // Code 1 shows the success text and exits the screen. Any other code shows the
                // server's message, and a reply that fails to parse shows nothing.
                if (model != null && model.getCode() == 1) {
                    view.showMessageAndExit("提交成功");
                } else if (model != null) {
                    view.showToast(model.getMessage());
                }
            }

            @Override
            public void onSuccessIntercepted(String content) {
                super.onSuccessIntercepted(content);
                // After the base handling runs, the user is shown the text for "submit failed".
                view.showToast("提交失败");
            }
        };

        GoodsTimePriceApi.editGoodsTimePrice(context, callback, bean);
    }
}
