package com.android.gift.ebooking.product.route.contract;

import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;

import java.util.List;

public interface RouteTimePriceMonthView {
    /**
     * monthOffset echoes the requested offset so results match their month.
     */
    void onMonthLoaded(List<EBKRouteTimePriceVO> response, int monthOffset);
    void onMonthError(Throwable throwable, int monthOffset);
}
