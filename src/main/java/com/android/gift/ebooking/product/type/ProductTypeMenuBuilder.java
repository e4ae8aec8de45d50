/*
 * Builds the fixed product-type menu and hands it to a ProductListView in a single showItems call.
 * Six LayoutItems are created in list order: hotel, group tour, local tour, flight plus hotel,
 * scenic spot plus hotel, and traffic plus service.
 */
package com.android.gift.ebooking.product.type;

import android.content.Context;

import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.product.ui.ProductListView;

import java.util.ArrayList;

public class ProductTypeMenuBuilder {

	private ProductListView productTypeView;

	public ProductTypeMenuBuilder(Context context, ProductListView productTypeView) {
		super();
		this.productTypeView = productTypeView;
	}

	public void buildMenuItems(boolean isMenuHotelAvailable, boolean isMenuEntertainmentAvailable) {

		//酒店
		//跟团游
		//当地游
		//机+酒
		//景+酒
		//交通+服务

		ArrayList<LayoutItem> lists = new ArrayList<LayoutItem>();
		// Only the hotel entry follows isMenuHotelAvailable; the other five entries all share
		// isMenuEntertainmentAvailable.
		lists.add(new LayoutItem("酒店", LayoutItem.HOTEL_ROOM_STATUS, 2131099827, isMenuHotelAvailable));
		lists.add(new LayoutItem("跟团游", LayoutItem.GROUP_TOUR, 2131099797, isMenuEntertainmentAvailable));
		lists.add(new LayoutItem("当地游", LayoutItem.LOCAL_TOUR, 2131099805, isMenuEntertainmentAvailable));
		lists.add(new LayoutItem("机+酒", LayoutItem.FLIGHT_HOTEL, 2131099791, isMenuEntertainmentAvailable));
		lists.add(new LayoutItem("景+酒", LayoutItem.TICKET_HOTEL, 2131099833, isMenuEntertainmentAvailable));
		lists.add(new LayoutItem("交通+服务", LayoutItem.TRAFFIC_SERVICE, 2131099837, isMenuEntertainmentAvailable));
		productTypeView.showItems(lists);
	}

}
