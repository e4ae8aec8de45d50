/*
 * Product categories, each mapped to a numeric type id that getTypeId returns. The second
 * constructor argument is a display label that is not stored.
 */
package com.android.gift.ebooking.utils;

public enum ProductType {
    Hotel(1, "酒店"),                   //1
    Ticket(5, "门票"),                  //5
    Route(14, "线路"),
    Route_Group(15, "跟团游"),
    Route_Local(16, "当地游"),
    Route_Freedom(18, "自由行"),
    Route_Scene_Hotel(181, "景+酒"),
    Route_Flight_Hotel(182, "机+酒"),
    Route_Traffic_Service(183, "交通+服务"),
    ;

    private long typeId;

    public long getTypeId() {
        return typeId;
    }

    ProductType(long typeId, String desc) {
        this.typeId = typeId;
    }
}
