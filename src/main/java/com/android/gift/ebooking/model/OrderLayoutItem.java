package com.android.gift.ebooking.model;

public class OrderLayoutItem implements Comparable<OrderLayoutItem> {
	public String name;
	public int count;
	public int type;
	public int iconId;
	public boolean enable;

	public OrderLayoutItem(String name, int count, int type, int iconId,
			boolean enable) {
		this.name = name;
		this.count = count;
		this.type = type;
		this.iconId = iconId;
		this.enable = enable;
	}

	// Enabled items come first; items with the same state are ordered by type.
	@Override
	public int compareTo(OrderLayoutItem another) {
		// For example, an enabled item of type 5 sorts before a disabled item of type 1. Enabled
		// items of types 2 and 7 give -5, so type 2 comes first.
		return enable == another.enable ? type - another.type : enable ? -1 : 1;
	}
}
