/*
 * Response model extending BaseModel whose data wraps a list of per-date stock entries for a
 * supplier goods. Each entry pairs a date and weekday label with current and initial stock counts,
 * the stock-set flag, the limited or unlimited status and the on-sale flag.
 */
package com.android.gift.ebooking.product.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelGoodsTimePriceResponse extends BaseModel {
    public static class EBKHotelGoodsTimePriceVO {
        public String suppGoodsId;
        public String supplierId;
        //日期
        public String specDate;
        //周几
        public String shortSpecDate;
        //库存数量
        public long stock;
        // 是否设置库存（ Y 表示已设置， N表示未设置）
        // 无该字段时，表示一直都没有设置过库存
        public String stockFlag;
        // 该商品  是否  有限库存  （ A-表示有限 ，U-表示无限）
        public String stockStatus;
        //初始库存
        public long initStock;
        //上下架状态
        public String onsaleFlag;
        public long time;
    }

    public static class HotelGoodsTimePriceListBean {
        public List<EBKHotelGoodsTimePriceVO> ebkHotelGoodsTimePriceVOs;
    }

    public HotelGoodsTimePriceListBean data;
}
