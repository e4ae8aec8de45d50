/*
 * Adult, child and single-room prices, with a boolean for each telling whether its price gap is
 * locked. It is Serializable so it can travel in a Bundle.
 */
package com.android.gift.ebooking.product.route.bean;

import java.io.Serializable;

public class GroupPriceBean implements Serializable{
    private static final long serialVersionUID = 1L;

    public String auditSettlementPrice;
    public String auditPrice;
    /**
     * Every lock defaults to false. CommitRouteTimePriceBean stores the same locks as "Y"/"N"
     * strings, so copying between the two needs a mapping.
     */
    public boolean isLockupAdult = false;
    public String gapPrice;
    public String childSettlementPrice;
    public String childPrice;
    public boolean isLockupChild = false;
    public String grapSettlementPrice;
    public boolean isLockupSingle = false;
}
