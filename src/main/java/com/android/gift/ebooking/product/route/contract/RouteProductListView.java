/*
 * Callbacks from the product list presenter: page 1 results reach onProductsRefreshed and later
 * pages reach onProductsLoaded, either possibly with null.
 */
package com.android.gift.ebooking.product.route.contract;

import com.android.gift.ebooking.product.route.bean.RouteProductListResponse;

import java.util.List;

public interface RouteProductListView {
    void onProductsLoaded(List<RouteProductListResponse.EBKRouteProductVO> data);
    void onProductsRefreshed(List<RouteProductListResponse.EBKRouteProductVO> data);
    void onError(Throwable e);
}
