/*
 * Response model extending BaseModel whose data wraps a list of hotel goods entries. Each entry
 * carries supplier, product and category identifiers along with the goods name and room type name.
 */
package com.android.gift.ebooking.product.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelGoodsListResponse extends BaseModel {
    public static class EBKHotelGoodsVO {
        public String suppGoodsId;
        public String supplierId;
        public String bu;
        public String payTarget;
        public String categoryId;
        public String productId;
        //酒店商品名称
        public String goodsName;
        //酒店房型名称
        public String branchName;
    }

    public static class HotelGoodsListBean {
        public List<EBKHotelGoodsVO> ebkHotelGoodsVOs;
    }

    public HotelGoodsListBean data;
}
