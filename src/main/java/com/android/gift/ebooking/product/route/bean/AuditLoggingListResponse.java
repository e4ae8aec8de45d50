/*
 * Response wrapper for one page of price-change audit records, plus a flag telling whether another
 * page follows.
 */
package com.android.gift.ebooking.product.route.bean;

import com.android.gift.ebooking.model.BaseModel;

import java.util.List;

public class AuditLoggingListResponse extends BaseModel {

    public AuditLoggingListBean data;

    public class AuditLoggingListBean {
        public boolean hasNextPage;
        public List<EbkPriceChangeCkAppVO> ebkPriceChangeCkAppVOS;
    }
}
