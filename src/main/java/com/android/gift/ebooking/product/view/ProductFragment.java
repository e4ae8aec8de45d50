/*
 * Builds the product management home screen and gates it on a stored product permission.
 * onCreateView reads the permission first, then binds and sets up the views. setupViews hands the
 * permission to ProductTypeMenuBuilder, which reports its items back through showItems into the
 * grid adapter. Tapping the search entry opens ProductSearchActivity only when permission is held,
 * and tapping any grid item opens HotelProductListActivity whatever its position.
 */
package com.android.gift.ebooking.product.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.adapter.recyclerview.CommonAdapter;
import com.android.gift.ebooking.adapter.recyclerview.ViewHolder;
import com.android.gift.ebooking.fragment.BaseFragment;
import com.android.gift.ebooking.model.LayoutItem;
import com.android.gift.ebooking.product.adapter.ProductItemAdapter;
import com.android.gift.ebooking.product.type.ProductTypeMenuBuilder;
import com.android.gift.ebooking.product.ui.ProductListView;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.FullyGridLayoutManager;

import java.util.List;
import java.util.Set;

/**
 * Product management home screen: a search entry and a three-column grid of items supplied by
 * ProductTypeMenuBuilder.
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener, ProductListView {
    private View searchEntry;
    private RecyclerView recyclerView;
    private ProductItemAdapter adapter;
    private ProductTypeMenuBuilder presenter;
    /**
     * Computed from preferences once per onCreateView and not re-read while the view exists.
     */
    private boolean hasProductPermission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_products, container, false);
        // loadPermissions must run before setupViews, which passes hasProductPermission to the
        // menu builder.
        loadPermissions();
        bindViews(rootView);
        setupViews();
        return rootView;
    }

    private void loadPermissions() {
        boolean adminFlag = PreferenceUtils.getBooleanOrFalse(getActivity(), "adminFlag");
        Set<String> permissions = PreferenceUtils.getStringSetOrNull(getActivity(), "permissions");
        // Admins always qualify. Otherwise the stored permission set must contain the code "20",
        // and a missing set counts as no permission.
        hasProductPermission = adminFlag || (permissions != null && permissions.contains("20"));
    }

    private void setupViews() {
        searchEntry.setOnClickListener(this);
        // Lays the items out three per row, so six items fill two rows.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new ProductItemAdapter(getContext()));
        adapter.setItemCallback(itemClickListener);

        presenter = new ProductTypeMenuBuilder(getActivity(), this);
        // The same permission flag is passed for both builder arguments.
        presenter.buildMenuItems(hasProductPermission, hasProductPermission);
    }

    private void bindViews(View rootView) {
        searchEntry = rootView.findViewById(R.id.lt_search_entry);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_products);
        final ActionBarView actionBarView = (ActionBarView) rootView.findViewById(R.id.abv_actionBar);
        actionBarView.getTitleView().setText("产品管理");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_search_entry:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        // Without permission the tap is silently ignored.
        if (hasProductPermission) {
            Intent intent = new Intent(getContext(), ProductSearchActivity.class);
            startActivity(intent);
        }
    }

    private CommonAdapter.OnItemClickCallback itemClickListener = new CommonAdapter.OnItemClickCallback() {

        @Override
        public void onItemClick(CommonAdapter adapter, ViewHolder itemView, int position) {
            Intent manageIntent = new Intent(getContext(), HotelProductListActivity.class);
            startActivity(manageIntent);
        }
    };

    @Override
    public void showItems(List<LayoutItem> items) {
        adapter.replaceData(items);
    }
}
