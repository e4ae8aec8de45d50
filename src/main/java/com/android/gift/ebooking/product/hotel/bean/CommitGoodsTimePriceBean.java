/*
 * Carries the fields of a goods time-price commit as public values. weekDays starts as an empty
 * list, so callers can add days without checking for null.
 */
package com.android.gift.ebooking.product.hotel.bean;

import java.util.ArrayList;
import java.util.List;

public class CommitGoodsTimePriceBean {

    public String bu;
    public String categoryId;
    public String productId;
    public String suppGoodsId;
    public String auditStatus;
    public String supplierId;
    public String isSetStock;
    public String isSetStockStatus;
    public String startDate;
    public String endDate;
    public boolean isDays;
    public List<Integer> weekDays = new ArrayList<>();
    public String stock;
    public String payTarget;
    public String stockFlag;
    public String stockStatus;

}
