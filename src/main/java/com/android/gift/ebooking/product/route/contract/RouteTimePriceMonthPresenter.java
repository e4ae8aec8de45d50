/*
 * Declares no methods; loadMonthPrices exists only on RouteTimePriceMonthPresenterImpl.
 */
package com.android.gift.ebooking.product.route.contract;

public interface RouteTimePriceMonthPresenter {
}
