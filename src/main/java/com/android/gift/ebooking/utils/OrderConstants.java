/*
 * Holds intent or bundle key names and enums that map status and type names to Chinese display
 * labels. Each enum's labelFromName compares the given name with the constant names, ignoring
 * case, and returns the matching label. An unknown name returns an empty string. A null name
 * throws, because equalsIgnoreCase is called on it.
 */
package com.android.gift.ebooking.utils;

import com.android.gift.ebooking.R;

/**
 * Constants
 */
public class OrderConstants {
    /**
     * Public and not final, so any code can reassign these keys for every user of the class.
     */
    public static String categoryIdKey = "categoryId";
    public static String routeTypeKey = "route_type";
    public static String homeTabKey = "home_tab";

    public enum OrderStatus {
        NORMAL("正常"),
        COMPLETE("已完成"),
        CANCEL("已取消")
        ;

        public String label;

        OrderStatus(String label) {
            this.label = label;
        }

        /**
         * For example, "complete" and "COMPLETE" both give the COMPLETE label.
         */
        public static String labelFromName(String name) {
            for (OrderStatus orderStatus : values()) {
                if (name.equalsIgnoreCase(orderStatus.name())) {
                    return orderStatus.label;
                }
            }
            return "";
        }
    }

    public enum PaymentStatus {
        UNPAY("待支付", R.color.order_unpay), 
        TRANSFERRED("已转移", R.color.order_transfered), 
        PART_PAY("部分支付", R.color.order_part_pay), 
        PAYED("已支付", R.color.order_payed);

        public String label;

        /**
         * The color resource is accepted but not stored, so it cannot be read back from a
         * constant.
         */
        PaymentStatus(String label, int color) {
            this.label = label;
        }

        public static String labelFromName(String name) {
            for (PaymentStatus paymentStatus : values()) {
                if (name.equalsIgnoreCase(paymentStatus.name())) {
                    return paymentStatus.label;
                }
            }
            return "";
        }
    }

    public enum CredentialType {
        CUSTOMER_SERVICE_ADVICE("客服联系我"),
        ERTONG("儿童无证件"),
        GANGAO("港澳通行证"),
        HUIXIANG("回乡证"),
        HUZHAO("护照"),
        ID_CARD("二代身份证"),
        SHIBING("士兵证"),
        JUNGUAN("军官证"),
        HUKOUBO("户口薄"),
        CHUSHENGZHENGMING("出生证明"),
        TAIBAO("台湾通行证"),
        TAIBAOZHENG("台胞证"),
        OTHER("其他");

        /**
         * Package-private, unlike the other enums' labels, so outside this package the label is
         * reachable only through labelFromName.
         */
        String label;

        CredentialType(String label) {
            this.label = label;
        }

        public static String labelFromName(String name) {
            for (CredentialType credentialType : values()) {
                if (name.equalsIgnoreCase(credentialType.name())) {
                    return credentialType.label;
                }
            }
            return "";
        }
    }

    public enum PaymentType{
        PREPAID("在线支付"),
        PAY("景区支付");
        public String label;
        PaymentType(String label){
            this.label = label;
        }
        public static String labelFromName(String name){
            for(PaymentType paymentType : values()){
                if (name.equalsIgnoreCase(paymentType.name())) {
                    return paymentType.label;
                }
            }
            return "";
        }
    }
}
