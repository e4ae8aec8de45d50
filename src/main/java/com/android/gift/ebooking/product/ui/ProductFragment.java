/*
 * Shows a three-column grid of product-management entries and opens the matching product list when
 * one is tapped. onCreateView first reads the admin flag and permission set from preferences, then
 * binds views, then builds the adapter and passes the two permission booleans to
 * ProductTypeMenuBuilder, which receives this fragment as its ProductListView. showItems replaces
 * the adapter's data with whatever list arrives. A tapped hotel room-status entry opens the hotel
 * list; any other entry opens the route list, with its name passed in a bundle.
 */
package com.android.gift.ebooking.product.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.fragment.BaseFragment;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.product.type.ProductTypeMenuBuilder;
import com.android.gift.ebooking.product.adapter.ProductItemAdapter;
import com.android.gift.ebooking.product.hotel.ui.HotelProductListActivity;
import com.android.gift.ebooking.product.route.ui.RouteProductListActivity;
import com.android.gift.ebooking.utils.OrderConstants;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.ActionBarView;

import java.util.List;
import java.util.Set;

public class ProductFragment extends BaseFragment implements ProductListView {

    private RecyclerView recyclerView;
    private ProductItemAdapter adapter;
    private ProductTypeMenuBuilder presenter;
    private boolean canManageHotels;
    private boolean canManageRoutes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_layout, container, false);
        // Must run before initRecyclerView, which passes canManageHotels and canManageRoutes to
        // the menu builder; until then both are false.
        loadPermissions();
        bindViews(view);
        initRecyclerView();
        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.product_item_list);
        ActionBarView actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        actionBar.getTitleView().setText("产品管理");
    }

    private void initRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter field is assigned here and read by the click callback and by showItems, so
        // this has to happen before any items are shown.
        recyclerView.setAdapter(adapter = new ProductItemAdapter(getContext()));
        adapter.setItemCallback(new CommonAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(CommonAdapter adapter, ViewHolder holder, int position) {
                // Reads the fragment's own adapter field rather than the callback's adapter
                // parameter; the item at the clicked position decides which screen opens.
                LayoutItem layoutItem = ProductFragment.this.adapter.getItem(position);
                if (layoutItem.type == LayoutItem.HOTEL_ROOM_STATUS){
                    startActivity(new Intent(getContext(), HotelProductListActivity.class));
                }else{
                    Intent intent = new Intent(getContext(), RouteProductListActivity.class);
                    Bundle bundle = new Bundle();
                    // The route list receives the item's display name under
                    // OrderConstants.routeTypeKey, inside a nested Bundle stored under the extra
                    // key "bundle", so the receiving activity must read it from there.
                    bundle.putString(OrderConstants.routeTypeKey, layoutItem.name);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }

            }
        });
        presenter = new ProductTypeMenuBuilder(getActivity(), this);
        presenter.buildMenuItems(canManageHotels, canManageRoutes);
    }

    @Override
    public void showItems(List<LayoutItem> items) {
        adapter.replaceData(items);
    }

    private void loadPermissions() {
        boolean root = PreferenceUtils.getBooleanOrFalse(getActivity(), "adminFlag");
        Set<String> permissions = PreferenceUtils.getStringSetOrNull(getActivity(), "permissions");
        // An admin gets both entries whatever the permission set holds. Otherwise a null set
        // grants nothing, and the set must contain the exact string "20" for hotels or "40" for
        // routes.
        canManageHotels = root || (permissions != null && permissions.contains("20"));
        canManageRoutes = root || (permissions != null && permissions.contains("40"));
    }
}
