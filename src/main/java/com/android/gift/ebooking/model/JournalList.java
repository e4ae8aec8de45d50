/*
 * Nested bean that groups Journal entries by order item: the outer list has one bean per item,
 * pairing its orderItemId with that item's log list. The accessors only read and write fields, so
 * either list stays null until it is set and callers must check before iterating.
 */
package com.android.gift.ebooking.model;

import java.util.List;

public class JournalList {

    private List<OrderOperationLogVOListBean> orderOperationLogVOList;

    public List<OrderOperationLogVOListBean> getOrderOperationLogVOList() {
        return orderOperationLogVOList;
    }

    public void setOrderOperationLogVOList(List<OrderOperationLogVOListBean> orderOperationLogVOList) {
        this.orderOperationLogVOList = orderOperationLogVOList;
    }

    public static class OrderOperationLogVOListBean {
        /**
         * Kept as an int here, while PassQueryModel holds its item ids as long.
         */
        private int orderItemId;
        private List<Journal> orderOperationLogList;


        public int getOrderItemId() {
            return orderItemId;
        }

        public List<Journal> getOrderOperationLogList() {
            return orderOperationLogList;
        }

        public void setOrderItemId(int orderItemId) {
            this.orderItemId = orderItemId;
        }

        public void setOrderOperationLogList(List<Journal> orderOperationLogList) {
            this.orderOperationLogList = orderOperationLogList;
        }

    }
}
