/*
 * Plain bean with a message, a count kept as a String rather than a number, and an int src; its
 * getters and setters only read and write them.
 */
package com.android.gift.ebooking.model;

public class ChoiceOrderModel {
    private String orderMsg;
    private String count;
    private int src;

    public String getCount() {
        return count;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public int getSrc() {
        return src;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

    public void setSrc(int src) {
        this.src = src;
    }

}
