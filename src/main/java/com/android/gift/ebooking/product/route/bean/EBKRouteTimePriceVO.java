/*
 * One dated departure of a route product, with suggested prices, proposed "at" prices, stock and
 * booking limits. It is Serializable so RouteGroupActivity can pass it to GroupStatusActivity in a
 * Bundle and read an edited copy back. RouteGroupMonthBean matches it to a calendar cell by the
 * first ten characters of specDate.
 */
package com.android.gift.ebooking.product.route.bean;

import java.io.Serializable;

public class EBKRouteTimePriceVO implements Serializable {
    /**
     * A fixed UID keeps serialized instances readable after fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /** 供应商商品ID */
    public String suppGoodsId;

    /** 供应商商品名称 */
    public String suppGoodsName;

    /** 供应商ID */
    public String supplierId;

    /** 具体旅游时间，精确到天 */
    public String specDate;

    /** 成人建议零售价 */
    public String auditPrice;

    /** 成人建议结算价 */
    public String auditSettlementPrice;

    /** 默认儿童零售价 */
    public String childPrice;

    /** 默认儿童结算价 */
    public String childSettlementPrice;

    /** 库存 */
    public int stock;

    /** 超卖 */
    public String oversellFlag;

    /** 上下架标识 */
    public String onsaleFlag;

    /** 成人拟定零售价 */
    public String atAuditPrice;

    /** 成人拟定结算价 */
    public String atAuditSettlementPrice;

    /** 儿童拟定零售价 */
    public String atChildPrice;

    /** 儿童拟定结算价 */
    public String atChildSettlementPrice;

    /** 成人结算价与建议零售价的差额 */
    public String gapPrice;

    /** 成人拟定的结算价与建议零售价的差额 */
    public String atGapPrice;

    /** 单房差建议结算价 */
    public String grapSettlementPrice;

    /** 单房差拟定结算价 */
    public String atGrapSettlementPrice;

    /** 库存类型 */
    public String stockType;

    /** 提前预订时间或预定截止时间，单位:分钟 */
    public long aheadBookTime;

    /** 初始库存 */
    public int initStock;

    /** 线路名称 */
    public String routeName;

    public boolean auitPriceHasFlag;

    /** 预定限制*/
    public String bookLimitType;

    /** 最晚退订*/
    public String cancelStrategy;

    /** 总库存 */
    public int totalStock;

    /** 团期id */
    public String timePriceId;

}
