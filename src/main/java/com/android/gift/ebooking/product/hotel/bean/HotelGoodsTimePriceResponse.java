/*
 * Maps a time-price response whose data holds one record per goods and date. Stock counts are long
 * values, flags stay strings, and the date comes both as specDate and as the shorter
 * shortSpecDate.
 */
package com.android.gift.ebooking.product.hotel.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class HotelGoodsTimePriceResponse extends BaseModel {

    public HotelGoodsTimePriceListBean data;

    public static class HotelGoodsTimePriceListBean {
        public List<EBKHotelGoodsTimePriceVO> ebkHotelGoodsTimePriceVOs;

    }

    public static class EBKHotelGoodsTimePriceVO {

        public String suppGoodsId;

        public String supplierId;

        public String specDate;

        public String onsaleFlag;// 房间上架标志

        public String stockFlag;

        public String stockStatus;

        public long stock;

        public long initStock;

        public long time;

        public String shortSpecDate;// 短日期

    }

}
