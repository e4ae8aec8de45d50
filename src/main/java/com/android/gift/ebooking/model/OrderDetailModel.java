/*
 * Record with getters only, filled by reflective parsing. categoryId is the exception: it also has
 * a setter, so a caller can overwrite the parsed value.
 */
package com.android.gift.ebooking.model;

import java.util.List;

/**
 * One certificate with its order as the detail screens show it. Ids, type and category are sent
 * back when the certificate is accepted or rejected. Quantities and amounts are kept as text.
 */
public class OrderDetailModel {
    /**
     * The ids are Strings, so they must be compared with equals rather than ==, and each is null
     * when the answer leaves it out.
     */
    private String certifId;
    private String orderId;
    private String orderItemId;
    private String ebkTaskId;
    /**
     * Compared as text; nothing in this class limits which values it can take.
     */
    private String certifStatus;
    /**
     * "ENQUIRY_CANCEL" with parentCategoryId "5" or "14" shows the cancel-enquiry panel.
     */
    private String certifType;
    /**
     * Display label for certifType; decisions should test certifType, not this text.
     */
    private String certifTypeNameCN;
    private String categoryId;
    /**
     * A String here but an int in OrderItemModel, so it must be compared with the text "5" and
     * "14" rather than with numbers.
     */
    private String parentCategoryId;
    private String productName;
    private String suppGoodsName;
    /**
     * For hotels both dates need at least 10 characters (yyyy-MM-dd...).
     */
    private String visitDate;
    private String leaveTime;
    private String validBeginTime;
    private String validEndTime;
    /**
     * Quantities stay Strings and must be parsed before any arithmetic; Integer.parseInt throws on
     * a null or non-numeric value.
     */
    private String quantity;
    private String adultQuantity;
    private String childQuantity;
    private String roomDifferQuantity;
    /**
     * Held as text, with currencyCode beside it; no number type constrains its format here.
     */
    private String actuallyPriceYuan;
    private String currencyCode;
    /**
     * PREPAID or PAY.
     */
    private String paymentTarget;
    /**
     * Display label for paymentTarget; the code value, not this label, is the one to compare.
     */
    private String paymentTargetCN;
    private String contactName;
    private String contactMobile;
    private String address;
    private String memo;
    private String faxMemo;
    private String modifNotes;
    private String confirm_user;
    private String comfirm_time;
    /**
     * Lists left out of the answer stay null, so callers check them before iterating.
     */
    private List<PriceModel> ebkCertifTimePriceList;
    private List<VisitorModel> ebkCertifPersonList;
    /**
     * Only the first item is read.
     */
    private List<RemarkAndPaymentStatus> ebkCertifItemList;

    public String getActuallyPriceYuan() {
        return actuallyPriceYuan;
    }

    public String getAddress() {
        return address;
    }

    public String getAdultQuantity() {
        return adultQuantity;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCertifId() {
        return certifId;
    }

    public String getCertifStatus() {
        return certifStatus;
    }

    public String getCertifType() {
        return certifType;
    }

    public String getCertifTypeNameCN() {
        return certifTypeNameCN;
    }

    public String getChildQuantity() {
        return childQuantity;
    }

    public String getComfirm_time() {
        return comfirm_time;
    }

    public String getConfirm_user() {
        return confirm_user;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<RemarkAndPaymentStatus> getEbkCertifItemList() {
        return ebkCertifItemList;
    }

    public List<VisitorModel> getEbkCertifPersonList() {
        return ebkCertifPersonList;
    }

    public List<PriceModel> getEbkCertifTimePriceList() {
        return ebkCertifTimePriceList;
    }

    public String getEbkTaskId() {
        return ebkTaskId;
    }

    public String getFaxMemo() {
        return faxMemo;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public String getMemo() {
        return memo;
    }

    public String getModifNotes() {
        return modifNotes;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public String getPaymentTarget() {
        return paymentTarget;
    }

    public String getPaymentTargetCN() {
        return paymentTargetCN;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRoomDifferQuantity() {
        return roomDifferQuantity;
    }

    public String getSuppGoodsName() {
        return suppGoodsName;
    }

    public String getValidBeginTime() {
        return validBeginTime;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public String getVisitDate() {
        return visitDate;
    }

    /**
     * Replaces the parsed value; no other field of the model is derived from it.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * One certificate item: its remark, and its paymentStatus (PAYED means paid).
     */
    public static class RemarkAndPaymentStatus {
        private String remark;
        private String paymentStatus;

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getRemark() {
            return remark;
        }
    }
}
