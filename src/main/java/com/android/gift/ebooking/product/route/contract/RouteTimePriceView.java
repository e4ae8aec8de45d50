/*
 * Results from RouteTimePricePresenterImpl: saved prices, errors, and one day's audit price, null
 * on failure.
 */
package com.android.gift.ebooking.product.route.contract;

import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;

public interface RouteTimePriceView {
    void onPriceSaved(EBKRouteTimePriceVO saved);
    void onError(Throwable e);
    void onAuditPriceLoaded(EBKRouteTimePriceVO data);
}
