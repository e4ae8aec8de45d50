/*
 * Declares no methods, so callers needing loadProductList hold RouteProductListPresenterImpl
 * directly.
 */
package com.android.gift.ebooking.product.route.contract;

public interface RouteProductListPresenter {
}
