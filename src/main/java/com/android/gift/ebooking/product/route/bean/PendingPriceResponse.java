/*
 * Response wrapper whose data is a single departure price record.
 */
package com.android.gift.ebooking.product.route.bean;

import com.android.gift.ebooking.model.BaseModel;

public class PendingPriceResponse extends BaseModel {

    /** 实际数据 */
    public EBKRouteTimePriceVO data;

}
