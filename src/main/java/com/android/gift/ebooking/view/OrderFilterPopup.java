/*
 * A full-width popup listing the options of one of three order filters, type 0, 1 or 2, with a
 * check mark on the selected entry. Each type's items are built on first use and cached in a
 * SparseArray, with the first "all" entry selected by default. setFilterType points the single
 * adapter at another type's list, and selectItem moves the selection within the current list.
 * Because selection lives in the cached items, switching away from a type and back keeps its
 * selection. Item clicks go straight to the listener given at construction.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.utils.OrderConstants;

import java.util.ArrayList;
import java.util.List;

public class OrderFilterPopup extends PopupWindow {

    private Context context;
    private FilterAdapter adapter;

    // 0: 订单状态, 1: 游玩状态, 2: 支付方式
    private SparseArray<List<FilterItem>> filterLists;

    /**
     * -1 until init stores the constructor's type.
     */
    private int currentType = -1;

    public OrderFilterPopup(Context context,
                            int filterType,
                            AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        init(context, filterType, onItemClickListener);
    }

    /**
     * A list is built only the first time a type is requested; later calls keep the cached list
     * and its selection. Any type other than 0, 1 or 2 throws.
     */
    private void loadItems(int filterType) {
        switch (filterType) {
            case 0:
                if (filterLists.get(0) == null) {
                    OrderConstants.OrderStatus[] orderStatus = OrderConstants.OrderStatus.values();
                    filterLists.put(0, new ArrayList<FilterItem>());
                    // The "all" entry takes position 0, so for an enum with five values count is 6
                    // and position 3 holds values()[2]; list positions are one more than enum
                    // indices.
                    for (int i = 0, count = orderStatus.length + 1; i < count; i++) {
                        filterLists.get(0).add(i == 0 ?
                                new FilterItem("全部订单状态", true) :
                                new FilterItem(orderStatus[i - 1].label, false));
                    }
                }
                break;
            case 2:
                if (filterLists.get(2) == null) {
                    OrderConstants.PaymentType[] paymentType = OrderConstants.PaymentType.values();
                    filterLists.put(2, new ArrayList<FilterItem>());
                    for (int i = 0, count = paymentType.length + 1; i < count; i++) {
                        filterLists.get(2).add(i == 0 ?
                                new FilterItem("全部支付方式", true) :
                                new FilterItem(paymentType[i - 1].label, false));
                    }
                }
                break;
            // Playing status has four fixed entries with "all" first.
            case 1:
                if (filterLists.get(1) == null) {
                    filterLists.put(1, new ArrayList<FilterItem>());
                    filterLists.get(1).add(new FilterItem("全部游玩状态", true));
                    filterLists.get(1).add(new FilterItem("未游玩", false));
                    filterLists.get(1).add(new FilterItem("已游玩", false));
                    filterLists.get(1).add(new FilterItem("部分游玩", false));
                }
                break;
            default:
                throw new IllegalArgumentException("Illegal filterType:" + filterType);
        }
    }

    /**
     * Does nothing when the type is unchanged; otherwise loadItems runs first, so an illegal type
     * throws before currentType changes.
     */
    public void setFilterType(int filterType) {
        if (currentType != filterType) {
            loadItems(filterType);
            currentType = filterType;
            // The outer class can set the inner adapter's private list directly;
            // notifyDataSetChanged then redraws with the new rows.
            adapter.items = filterLists.get(currentType);
            adapter.notifyDataSetChanged();
        }
    }

    private void init(Context context, int filterType,
                      AdapterView.OnItemClickListener onItemClickListener) {
        this.context = context;
        // currentType is set before loadItems, so an illegal type makes the constructor throw.
        currentType = filterType;
        ListView listView = new ListView(context);
        filterLists = new SparseArray<>();

        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        loadItems(filterType);
        adapter = new FilterAdapter(filterLists.get(currentType));
        listView.setAdapter(adapter);
        // The listener receives a position in the current type's list; the popup's selection
        // changes only when selectItem is called with it.
        listView.setOnItemClickListener(onItemClickListener);
        this.setContentView(listView);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    public int getFilterType() {
        return currentType;
    }

    /**
     * @param index 要选中的位置
     * @return true 表示成功
     */
    public boolean selectItem(int index) {
        // Returns false when the index is already selected and leaves everything unchanged; an
        // index outside the current list throws from List.get.
        if (filterLists != null && filterLists.size() != 0) {
            List<FilterItem> items = filterLists.get(currentType);
            if (!items.get(index).selected) {
                items.get(index).selected = true;
                int size = items.size();
                // Clears every other entry, so after a true result exactly one entry in this
                // type's list is selected; other types' lists are untouched.
                for (int i = 0; i < size; i++) {
                    if (i != index) {
                        items.get(i).selected = false;
                    }
                }
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    private class FilterAdapter extends BaseAdapter {

        private List<FilterItem> items;

        public FilterAdapter(List<FilterItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and every id is 0, so callers must work from the click
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterItemViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the tag, avoiding repeated findViewById
            // lookups.
            if (convertView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.order_filter_item, parent, false);
                viewHolder = new FilterItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (FilterItemViewHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return convertView;
        }

        private void bindView(FilterItemViewHolder viewHolder, int position) {
            if (items != null && !items.isEmpty()) {
                FilterItem item = items.get(position);
                viewHolder.nameText.setText(item.text);
                int selectedColor = ContextCompat.getColor(context, R.color.hv_blue);
                // Selected entries use the hv_blue colour with the check icon shown; others are
                // grey and the icon is GONE so it takes no space.
                viewHolder.nameText.setTextColor(item.selected ? selectedColor : Color.parseColor("#666666"));
                viewHolder.checkIcon.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            }
        }

        private class FilterItemViewHolder {
            private TextView nameText;
            private ImageView checkIcon;

            FilterItemViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.filter_item_tv);
                checkIcon = (ImageView) convertView.findViewById(R.id.filter_item_chk);
            }
        }
    }

    /**
     * Holds a label and a mutable selected flag that selectItem changes in place.
     */
    private class FilterItem {
        private String text;
        private boolean selected;

        private FilterItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

}
