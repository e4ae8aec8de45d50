/*
 * Ticket order item record with getters only, filled by reflective parsing. Here ids and amounts
 * are numbers, unlike the text fields of OrderDetailModel.
 */
package com.android.gift.ebooking.model;

import java.util.List;

/**
 * One ticket order item. The pass screens read itemVisitTime (yyyy-MM-dd HH:mm:ss) and the
 * counts; the order detail screen reads the rest. quantity must not be 0 there: the unit price is
 * price / quantity.
 */
public class PassOrderDetail {
    /**
     * Primitive ids read as 0 when the answer leaves them out, since they cannot be null.
     */
    private long orderId;
    private long orderItemId;
    private String productName;
    private String suppGoodsName;
    private String fullName;
    private String itemVisitTime;
    private String otpVisitTime;
    private String effectiveTime;
    /**
     * The time fields other than itemVisitTime are shown as text, and nothing here parses them.
     */
    private String performTime;
    /**
     * PERFORM, UNPERFORM or PART_PERFORM.
     */
    private String performStatus;
    private String paymentStatus;
    private String paymentTarget;
    /**
     * Integer amounts, so the unit price price / quantity uses whole-number division; for example
     * 1000 / 3 gives 333 and the remainder is dropped.
     */
    private long price;
    private long totalPrice;
    private String currencyCode;
    /**
     * Both operands are integers, so a quantity of 0 makes price / quantity throw
     * ArithmeticException rather than give a value.
     */
    private int quantity;
    /**
     * Held apart from quantity; neither is derived from the other here.
     */
    private int actualQuantity;
    /**
     * Adults and children per ticket.
     */
    private int adult;
    /**
     * Combined with quantity this gives the head count; for example quantity 2, adult 2 and child
     * 1 means 4 adults and 2 children.
     */
    private int child;
    private String bookingRemark;
    /**
     * Null when the answer carries no travellers, so callers check before iterating.
     */
    private List<PlayUserInfoListEntity> playUserInfoList;
    /**
     * May be null, so callers check it before reading the address fields.
     */
    private EbkOrdAddressVoEntity ebkOrdAddressVo;

    public int getActualQuantity() {
        return actualQuantity;
    }

    public int getAdult() {
        return adult;
    }

    public String getBookingRemark() {
        return bookingRemark;
    }

    public int getChild() {
        return child;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public EbkOrdAddressVoEntity getEbkOrdAddressVo() {
        return ebkOrdAddressVo;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getFullName() {
        return fullName;
    }

    public String getItemVisitTime() {
        return itemVisitTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public String getOtpVisitTime() {
        return otpVisitTime;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentTarget() {
        return paymentTarget;
    }

    public String getPerformStatus() {
        return performStatus;
    }

    public String getPerformTime() {
        return performTime;
    }

    public List<PlayUserInfoListEntity> getPlayUserInfoList() {
        return playUserInfoList;
    }

    public long getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSuppGoodsName() {
        return suppGoodsName;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    /**
     * One traveller; idType is a credential type name.
     */
    public static class PlayUserInfoListEntity {
        private String fullName;
        private String mobile;
        private String idNo;
        private String idType;

        public String getFullName() {
            return fullName;
        }

        public String getIdNo() {
            return idNo;
        }

        public String getIdType() {
            return idType;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * Postal address for mailed tickets.
     */
    public static class EbkOrdAddressVoEntity {
        private String fullName;
        private String mobile;
        private String postalCode;
        private String receiveAddress;

        public String getFullName() {
            return fullName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getReceiveAddress() {
            return receiveAddress;
        }
    }
}
