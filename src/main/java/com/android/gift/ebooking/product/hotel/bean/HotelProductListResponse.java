/*
 * Maps one page of a product list response: the records, plus hasNextPage, which
 * HotelProductListActivity uses to mark whether more pages can load.
 */
package com.android.gift.ebooking.product.hotel.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelProductListResponse extends BaseModel {

    public HotelProductListBean data;

    public static class HotelProductListBean {

        public List<EBKHotelProductVO> ebkHotelProductVOs;
        public boolean hasNextPage;

    }

    public static class EBKHotelProductVO {

        public String productId;
        public String managerId;
        public String productName;
        public String auditStatus;

    }

}
