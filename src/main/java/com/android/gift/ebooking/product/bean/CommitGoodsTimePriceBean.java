/*
 * Plain data holder with public mutable fields that describes a stock change for one supplier
 * goods over a date range. weekDays starts as an empty ArrayList, so callers can add days to it
 * without a null check.
 */
package com.android.gift.ebooking.product.bean;

import java.util.ArrayList;
import java.util.List;

public class CommitGoodsTimePriceBean {
    public String suppGoodsId;
    public String supplierId;
    public String bu;
    public String payTarget;
    public String categoryId;
    public String productId;
    public String startDate;
    public String endDate;
    public String stockFlag;
    //↓ auditStatus 表示 修改状态
    public String auditStatus;
    public String stock;
    //↓表示无限库存的状态
    public String stockStatus;
    public String isSetStock;
    public String isSetStockStatus;
    //↓ 表示是否按天生成
    public boolean isDays;
    //↓ 表示星期几生成
    public List<Integer> weekDays = new ArrayList<>();


}
