/*
 * Declares no methods; saving, audit-price loading and time-text helpers live on
 * RouteTimePricePresenterImpl.
 */
package com.android.gift.ebooking.product.route.contract;

public interface RouteTimePricePresenter {

}
