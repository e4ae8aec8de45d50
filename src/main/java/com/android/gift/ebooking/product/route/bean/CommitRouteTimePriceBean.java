package com.android.gift.ebooking.product.route.bean;

/**
 * Y/N flags default to "N", so a section left untouched is sent as not set. Numeric fields default
 * to 0, so weekDay, stock and aheadBookTime go out as 0 unless assigned. weekDay runs 1 (Monday)
 * to 7 (Sunday).
 */
public class CommitRouteTimePriceBean {

    public String productId;//产品id
    public String priceSettingFlag = "N"; //是否统一设置日期价格（Y-统一设置 N-单独设置）
    public String specDate;//	日期（priceSettingFlag='N'时），格式 yyyy-MM-dd
    public String startDate;//起始日期（priceSettingFlag='Y'时），格式 yyyy-MM-dd
    public String endDate;//结束日期（priceSettingFlag='Y'时），格式 yyyy-MM-dd
    public int weekDay;//1-周一  2-周二 3-周三 4-周四 5-周五 6-周六 7-周日 priceSettingFlag='Y'时必传

    public String onsaleFlag = "N";//是否可售 Y-可售 N-不可售
    public String oversellFlag;//超卖 Y-允许超卖 N-不允许超卖

    /*更新价格*/
    public String auditSettlementPrice;//成人建议结算价
    public String auditPrice;//成人建议零售价
    public String isLockupAdult = "N";//是否锁定成人结算价(成人建议零售价格与成人建议结算价格的差额)
    public String gapPrice;//差额
    public long aheadBookTime;//提前预订时间，单位：分钟

    public String isSetPrice = "N";//是否已设置价格 Y-已设置 N-未设置
    public String isLockupChild = "N";//是否锁定儿童结算价(儿童建议零售价格与儿童建议结算价格的差额)
    public String childSettlementPrice;//儿童建议结算价
    public String childPrice;//儿童建议零售价
    public String isLockupSingle = "N";//是否锁定单房间差返价(成人零售价与单房差建议零售价的差额)
    public String grapSettlementPrice;//单房差建议结算价

    /*更新库存*/
    public String isSetStock = "N";//是否已设置库存 Y-已设置 N-未设置
    public String stockType;//库存类型
    public int stock;//数量


    /*预订限制*/
    public String isSetAheadBookTime = "N";//是否已设置提前预订时间Y-已设置 N-未设置
    /**
     * 预定限制类型：
     * Y_2_H	最晚2小时
     * Y_4_H	最晚4小时
     * Y_6_H	最晚6小时
     * Y_24_H_NOON	最晚1天中午12点前
     * Y_24_H_18	最晚1天下午18点前
     * Y_48_H_NOON	最晚2天中午12点前
     * N	不限制
     * NULL	未设置
     */
    public String bookLimitType;//	预定限制类型


    /*特殊时间退订政策*/
    public String isSetCancelStrategy = "N";//是否有特殊时间退订政策 Y-已设置 N-未设置
    public String cancelStrategy;//特殊时间退订政策

    public String routeName;//产品名称


}
