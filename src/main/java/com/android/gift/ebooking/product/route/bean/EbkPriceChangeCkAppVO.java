/*
 * Holds one price-change audit as read through getters, with its per-day price changes in the
 * public appVOList of ChangeContentBean rows, which callers read directly since the list has no
 * getter.
 */
package com.android.gift.ebooking.product.route.bean;

import java.util.List;

/**
 * One price-change audit. checkStatus is PROCESS, APPROVE, REJECT or CANCEL; only PROCESS can be
 * cancelled. The list answer leaves appVOList out; the detail answer fills it.
 */
public class EbkPriceChangeCkAppVO {
    private Long priceChangeCkId;
    private Long productId;
    private String productName;
    private String routeTripName;
    private String changeObject;
    private String checkStatus;
    private String checkMemo;
    /**
     * Kept as a string exactly as received; nothing here parses it.
     */
    private String checkTime;
    private String checkUserName;
    private String createTime;
    /**
     * Public and without a getter. Code that reads a list answer must not assume it is set.
     */
    public List<ChangeContentBean> appVOList;

    public String getChangeObject() {
        return changeObject;
    }

    public String getCheckMemo() {
        return checkMemo;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCheckUserName() {
        return checkUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getPriceChangeCkId() {
        return priceChangeCkId;
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRouteTripName() {
        return routeTripName;
    }

    /**
     * One changed price of one day. priceType is CHILD, AUDIT, ADDITION or GRAP; prices are in
     * fen, and a null old price means there was none.
     */
    public static class ChangeContentBean {
        public String specDate;
        public String priceType;
        public Long oldPrice;
        public Long price;
        /**
         * Read together with oldPrice; both old values describe the price before this change.
         */
        public Long oldSettlementPrice;
        public Long settlementPrice;
    }
}
