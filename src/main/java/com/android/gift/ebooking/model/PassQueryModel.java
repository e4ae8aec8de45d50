/*
 * One row of a pass search result: order ids, visit time, product, status, name, counts and the
 * per-item ids and remaining quantities. The accessors only read and write fields, so the int
 * counts default to zero and the lists and strings to null when a reply leaves them out. The list
 * fragment joins orderItemIdList into its detail request and passes leftQuantities on to the
 * detail screen.
 */
package com.android.gift.ebooking.model;

import java.util.ArrayList;
import java.util.List;

public class PassQueryModel {
    private long orderId;
    private long orderItemId;
    private String itemVisitTime;
    private String paymentTarget;
    private String productName;
    private String orderStatus;
    private String fullName;
    /**
     * Joined with commas by the fragment's detail request, which expects it to be non-null.
     */
    private List<Long> orderItemIdList;
    private int quantity;
    private int leftQuantity;
    private int adult;
    private int child;
    private String performTimeFlag;
    /**
     * Declared as ArrayList because Intent.putIntegerArrayListExtra takes an ArrayList of Integer,
     * which is how the fragment passes it on.
     */
    private ArrayList<Integer> leftQuantities;

    public int getAdult() {
        return adult;
    }

    public int getChild() {
        return child;
    }

    public String getFullName() {
        return fullName;
    }

    public String getItemVisitTime() {
        return itemVisitTime;
    }

    public int getLeftQuantity() {
        return leftQuantity;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public List<Long> getOrderItemIdList() {
        return orderItemIdList;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentTarget() {
        return paymentTarget;
    }

    public String getPerformTimeFlag() {
        return performTimeFlag;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setAdult(int adult) {
        this.adult = adult;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setItemVisitTime(String itemVisitTime) {
        this.itemVisitTime = itemVisitTime;
    }

    public void setLeftQuantity(int leftQuantity) {
        this.leftQuantity = leftQuantity;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setOrderItemIdList(List<Long> orderItemIdList) {
        this.orderItemIdList = orderItemIdList;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPaymentTarget(String paymentTarget) {
        this.paymentTarget = paymentTarget;
    }

    public void setPerformTimeFlag(String performTimeFlag) {
        this.performTimeFlag = performTimeFlag;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the held list itself; it may be null, and the fragment then leaves the extra off the
     * detail intent.
     */
    public ArrayList<Integer> getLeftQuantities() {
        return leftQuantities;
    }

    public void setLeftQuantities(ArrayList<Integer> leftQuantities) {
        this.leftQuantities = leftQuantities;
    }
}
