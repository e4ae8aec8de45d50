/*
 * Response wrapper whose data is the list of departure price records for a query.
 */
package com.android.gift.ebooking.product.route.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class RouteTimePriceResponse extends BaseModel{

    /** 实际数据 */
    public List<EBKRouteTimePriceVO> data;
}
