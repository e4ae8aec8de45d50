/*
 * Callback contract for paged hotel product lists: loaded or refreshed pages carry a hasMore flag,
 * and errors arrive as a message or a throwable.
 */
package com.android.gift.ebooking.product.hotel.ui;

import com.android.gift.ebooking.product.hotel.bean.HotelProductListResponse;

import java.util.List;

public interface HotelProductListView {

    void onProductsLoaded(List<HotelProductListResponse.EBKHotelProductVO> productList, boolean hasMore);

    void onProductError(String msg);

    void onProductFailure(Throwable t);

    void onProductsRefreshed(List<HotelProductListResponse.EBKHotelProductVO> productList, boolean hasMore);
}
