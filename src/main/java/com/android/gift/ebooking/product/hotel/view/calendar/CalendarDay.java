/*
 * Holds one calendar grid item: its view type, date string, weekday and price info, plus the
 * enabled and selected flags that the adapters read and write directly during binding and
 * selection.
 */
package com.android.gift.ebooking.product.hotel.view.calendar;

import com.android.gift.ebooking.product.hotel.bean.HotelGoodsTimePriceResponse;

/**
 * <P>
 * 日期相关的数据类。
 * </P>
 */
public class CalendarDay {
	/**
	 * These values are also the RecyclerView view types used by CalendarAdapter.
	 */
	public static final int TYPE_EMPTY = 0;
	public static final int TYPE_DAY = 10;
	public static final int TYPE_MONTH_TITLE = 30;


	private int type;
	private String date;
	public boolean enabled = true;
	public boolean selected;
	private int weekday;
	private HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO priceInfo;

	public HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO getPriceInfo() {
		return priceInfo;
	}

	public String getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public int getWeekday() {
		return weekday;
	}

	/**
	 * Leaves weekday at 0, which is outside the default 1-7 filter, so getSelectedDays does not
	 * return such a day unless 0 is added to the filter.
	 */
	public CalendarDay(int type, String date) {
		this(type, date, 0);
	}

	public CalendarDay(int type, String date, int weekday) {
		this.type = type;
		this.date = date;
		this.weekday = weekday;
	}

	public void setPriceInfo(HotelGoodsTimePriceResponse.EBKHotelGoodsTimePriceVO priceInfo) {
		this.priceInfo = priceInfo;
	}
}
