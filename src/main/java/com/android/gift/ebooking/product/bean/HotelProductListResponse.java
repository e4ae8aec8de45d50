/*
 * Response model extending BaseModel for one page of hotel products. data holds the product
 * entries plus hasNextPage, which tells the caller whether another page can be requested.
 */
package com.android.gift.ebooking.product.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelProductListResponse extends BaseModel {
    public static class EBKHotelProductVO {
        public String productId;
        public String productName;
        public String managerId;
        public String auditStatus;
    }

    public static class HotelProductListBean {
        public List<EBKHotelProductVO> ebkHotelProductVOs;
        public boolean hasNextPage;
    }

    public HotelProductListBean data;
}
