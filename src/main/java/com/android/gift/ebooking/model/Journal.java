/*
 * Bean for one entry of an order operation log: memo, content, time and operator, each held as a
 * String. Its accessors do no parsing, so operateTime stays in whatever text form it was given.
 */
package com.android.gift.ebooking.model;

public class Journal {
    private String memo;
    private String operateContent;
    private String operateTime;
    private String operator;

    public String getMemo() {
        return memo;
    }

    public String getOperateContent() {
        return operateContent;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getOperator() {
        return operator;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setOperateContent(String operateContent) {
        this.operateContent = operateContent;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

}
