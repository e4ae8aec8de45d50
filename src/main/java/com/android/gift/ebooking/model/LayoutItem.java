/*
 * Describes one tile: a name, a count, a type code from the constants below, an icon resource id
 * and an enabled flag. The shorter constructor sets the count to zero. Items sort with enabled
 * ones first and, within each group, by ascending type code.
 */
package com.android.gift.ebooking.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LayoutItem implements Comparable<LayoutItem> {
    public static final int PLACEHOLDER = 0;
    public static final int HOTEL_ORDER = 1;
    public static final int ROUTE_ORDER = 2;
    public static final int TICKET_ORDER = 3;
    public static final int HOTEL_ROOM_STATUS = 4;
    public static final int GROUP_TOUR = 5;
    public static final int LOCAL_TOUR = 6;
    public static final int FLIGHT_HOTEL = 7;
    public static final int TICKET_HOTEL = 8;
    public static final int TRAFFIC_SERVICE = 9;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public String name;

    public int count;

    public int type;

    public int iconId;

    public boolean enable;

    public LayoutItem(String name, int type, int iconId, boolean enable) {
        this(name, 0, type, iconId, enable);
    }

    public LayoutItem(String name, int count, int type, int iconId, boolean enable) {
        this.name = name;
        this.count = count;
        this.type = type;
        this.iconId = iconId;
        this.enable = enable;
    }

    @Override
    public int compareTo(LayoutItem another) {
        // Example: an enabled type 5 against a disabled type 1 gives -1, so the enabled one comes
        // first; two enabled items of types 3 and 1 give 2, so type 1 comes first.
        return enable == another.enable ? type - another.type : enable ? -1 : 1;
    }

}
