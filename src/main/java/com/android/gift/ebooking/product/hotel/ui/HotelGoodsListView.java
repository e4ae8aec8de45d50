/*
 * Callback contract that receives a loaded hotel goods list, or else an error message or a thrown
 * failure.
 */
package com.android.gift.ebooking.product.hotel.ui;

import com.android.gift.ebooking.product.hotel.bean.HotelGoodsListResponse;

import java.util.List;

public interface HotelGoodsListView {

    void onGoodsError(String msg);

    void onGoodsFailure(Throwable t);

    void onGoodsLoaded(List<HotelGoodsListResponse.EBKHotelGoodsVO> goodsList);
}
