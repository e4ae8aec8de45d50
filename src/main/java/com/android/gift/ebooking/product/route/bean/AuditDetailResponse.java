/*
 * Response wrapper whose data holds one price-change audit record.
 */
package com.android.gift.ebooking.product.route.bean;

import com.android.gift.ebooking.model.BaseModel;

public class AuditDetailResponse extends BaseModel {

    public EbkPriceChangeCkAppVO data;

}
