/*
 * Maps a goods list response whose data holds a list of goods records, each with its ids, name,
 * branch and payment target as strings. HotelGoodsAdapter reads payTarget and branchName to build
 * row titles.
 */
package com.android.gift.ebooking.product.hotel.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelGoodsListResponse extends BaseModel {

    public HotelGoodsListBean data;

    public static class HotelGoodsListBean {

        public List<EBKHotelGoodsVO> ebkHotelGoodsVOs;

    }

    public static class EBKHotelGoodsVO {
        public String bu;

        public String categoryId;

        public String productId;

        public String goodsName;

        public String suppGoodsId;

        public String supplierId;

        public String payTarget;
        public String branchName;

    }

}
