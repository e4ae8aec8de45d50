/*
 * Holds one price record as plain string fields, each with a getter and a setter. No method
 * checks, parses or converts a value. Dates, amounts, quantity and flags are stored exactly as
 * given, and callers must do any numeric or date handling themselves. Callers fill the object
 * through the setters and read it back through the getters. The object shares no state with other
 * objects.
 */
package com.android.gift.ebooking.model;

public class PriceModel {

    private String visitDate;// 入住日期
    private String leaveDate;// 离店日期
    private String breakfast;
    /**
     * Kept as text, as are the other flag-like fields here, so a caller comparing it must match
     * the exact string it was set with.
     */
    private String stockFlag;
    private String priceId;
    /**
     * Amounts are strings too: a caller that adds or compares prices must parse them and handle
     * null or non-numeric text itself.
     */
    private String priceYuan;
    /**
     * Nothing ties this to priceYuan or quantity: the value is stored as set and never recomputed.
     */
    private String totalPrice;
    private String paymentTarget;// 支付类型（预付/现付） PREPAID-预付，PAY-现付
    private String settlementPriceA1Yuan;
    private String settlementPriceA2Yuan;
    private String settlementPriceC1Yuan;
    private String settlementPriceYuan;
    /**
     * Text rather than a boolean, so a caller must decide which strings count as true.
     */
    private String hasNotReservedRoom;
    /**
     * A count held as text; parse it before any arithmetic.
     */
    private String quantity;
    private String certifId;
    private String certifItemId;

    public String getBreakfast() {
        return breakfast;
    }

    public String getCertifId() {
        return certifId;
    }

    public String getCertifItemId() {
        return certifItemId;
    }

    public String getHasNotReservedRoom() {
        return hasNotReservedRoom;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public String getPaymentTarget() {
        return paymentTarget;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getPriceYuan() {
        return priceYuan;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getSettlementPriceA1Yuan() {
        return settlementPriceA1Yuan;
    }

    public String getSettlementPriceA2Yuan() {
        return settlementPriceA2Yuan;
    }

    public String getSettlementPriceC1Yuan() {
        return settlementPriceC1Yuan;
    }

    public String getSettlementPriceYuan() {
        return settlementPriceYuan;
    }

    public String getStockFlag() {
        return stockFlag;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public void setCertifId(String certifId) {
        this.certifId = certifId;
    }

    public void setCertifItemId(String certifItemId) {
        this.certifItemId = certifItemId;
    }

    public void setHasNotReservedRoom(String hasNotReservedRoom) {
        this.hasNotReservedRoom = hasNotReservedRoom;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public void setPaymentTarget(String paymentTarget) {
        this.paymentTarget = paymentTarget;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setPriceYuan(String priceYuan) {
        this.priceYuan = priceYuan;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSettlementPriceA1Yuan(String settlementPriceA1Yuan) {
        this.settlementPriceA1Yuan = settlementPriceA1Yuan;
    }

    public void setSettlementPriceA2Yuan(String settlementPriceA2Yuan) {
        this.settlementPriceA2Yuan = settlementPriceA2Yuan;
    }

    public void setSettlementPriceC1Yuan(String settlementPriceC1Yuan) {
        this.settlementPriceC1Yuan = settlementPriceC1Yuan;
    }

    public void setSettlementPriceYuan(String settlementPriceYuan) {
        this.settlementPriceYuan = settlementPriceYuan;
    }

    public void setStockFlag(String stockFlag) {
        this.stockFlag = stockFlag;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }
}
