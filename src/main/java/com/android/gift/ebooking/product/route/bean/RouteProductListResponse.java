package com.android.gift.ebooking.product.route.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class RouteProductListResponse extends BaseModel {

    /**实际数据*/
    public List<EBKRouteProductVO> data;

    /**
     * Static, so instances can be created without an enclosing response object.
     */
    public static class EBKRouteProductVO {
        /**productId	产品id  String*/
        public String productId;

        /**产品名称  String*/
        public String productName;

        /**业务线 String**/
        public String bu;

        /** 是否有效（Y-有效 N-无效） */
        public String cancelFlag;

        /** 是否在售（Y-在售 N-不在售） */
        public String saleFlag;
    }
}
