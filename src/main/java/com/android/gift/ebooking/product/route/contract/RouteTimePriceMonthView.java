package com.android.gift.ebooking.product.route.contract;

import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;

import java.util.List;

public interface RouteTimePriceMonthView {
    /**
     * monthBase echoes the requested offset so results match their month.
     */
    void onMonthLoaded(List<EBKRouteTimePriceVO> response, int monthBase);
    void onMonthError(Throwable throwable, int monthBase);
}
