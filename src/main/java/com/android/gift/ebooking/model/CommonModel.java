/*
 * Generic response wrapper with two payload fields, data and datas, both of type T.
 */
package com.android.gift.ebooking.model;

public class CommonModel<T> extends BaseModel {
    public T data;
    public T datas;
}
