/*
 * Shows one month of a route's price calendar as a grid of day cells, taking the cell list from
 * CalendarUtils.buildCalendarDays through setItems. Each CalendarDay's type picks an empty cell or
 * a day cell. Day cells are drawn from the day's optional price record: a sale-status icon, the
 * route name's first character and a stock label. Days flagged not enabled are then greyed out.
 * Clicks on day cells go to the listener registered on the adapter, together with the month offset
 * given at construction.
 */
package com.android.gift.ebooking.product.route.view.calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter {

    /**
     * Cell list in grid order, with blank cells padding out the first and last weeks. It is
     * replaced as a whole by setItems.
     */
    private List<CalendarDay> items = new ArrayList<>();

    private LayoutInflater inflater;
    private Context context;
    private final int monthOffset;

    /**
     * Only affects the icon chosen for on-sale days whose price record reports a price.
     */
    private boolean showPriceFlag = false;

    public CalendarAdapter(final Context context, int monthOffset,boolean showPriceFlag) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.monthOffset = monthOffset;
        this.showPriceFlag = showPriceFlag;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns CalendarDay.TYPE_EMPTY or TYPE_DATE, which onCreateViewHolder uses to choose the
        // layout and holder class.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CalendarAdapter.DayViewHolder viewHolder;

        final CalendarDay day = getItem(position);

        // Empty cells need no binding; their layout is static.
        if (getItemViewType(position) == CalendarDay.TYPE_DATE) {
            viewHolder = (CalendarAdapter.DayViewHolder) holder;
            // Dates come from CalendarUtils.formatDate as yyyy-MM-dd, so substring(8) is the
            // two-digit day, and a leading zero is dropped, e.g. "07" becomes "7".
            String dayStr = day.getDate().substring(8);
            if (dayStr.startsWith("0")){
                dayStr = dayStr.substring(1);
            }
            viewHolder.dayText.setText(dayStr);
            // Runs before the enabled check, so for past days the grey colors and hidden icon
            // below override what bindDayViews set.
            bindDayViews(day, viewHolder);

            if (!day.enabled) {
                viewHolder.dayText.setTextColor(ContextCompat.getColor(this.context,R.color.color_999999));
                viewHolder.stockText.setTextColor(ContextCompat.getColor(this.context,R.color.color_999999));
                viewHolder.routeNameText.setTextColor(ContextCompat.getColor(this.context,R.color.color_CCCCCC));
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.dayText.setTextColor(ContextCompat.getColor(this.context,R.color.color_333333));
                viewHolder.routeNameText.setTextColor(ContextCompat.getColor(this.context,R.color.color_666666));
            }


            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The month offset passed is the one fixed at construction.
            viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CalendarAdapter.this.onDayClickListener != null) {
                        onDayClickListener.onDayClick(day, monthOffset);
                    }
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case CalendarDay.TYPE_EMPTY:
                View emptyView = inflater.inflate(R.layout.ebk_route_item_empty_day, parent, false);
                viewHolder = new CalendarAdapter.EmptyViewHolder(emptyView);
                break;
            case CalendarDay.TYPE_DATE:
                View dayView = inflater.inflate(R.layout.ebk_route_item_calendar_day, parent, false);
                viewHolder = new CalendarAdapter.DayViewHolder(dayView);
                break;
        }
        return viewHolder;
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws every cell.
     */
    public void setItems(List<CalendarDay> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Each path sets the icon visibility, the route name and the stock text, so a recycled holder
     * never shows a previous day's values.
     */
    private void bindDayViews(CalendarDay day, DayViewHolder holder) {
        EBKRouteTimePriceVO priceVO =  day.getPriceInfo();
        if (priceVO == null){
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.routeNameText.setText("");
            holder.stockText.setText("");
            return;
        }
        holder.statusIcon.setVisibility(View.VISIBLE);
        if ("Y".equals(priceVO.onsaleFlag)){
            holder.statusIcon.setImageResource(R.drawable.ebk_route_ic_calendar_on_sold);
            // The has-price icon replaces the on-sale icon only when the record reports a price
            // and the adapter was built with showPriceFlag on.
            if (priceVO.auitPriceHasFlag && this.showPriceFlag) {
                holder.statusIcon.setImageResource(R.drawable.ebk_route_ic_calendar_has_price);
            }
        }else if("N".equals(priceVO.onsaleFlag)){
            holder.statusIcon.setImageResource(R.drawable.ebk_route_ic_calendar_off_sold);
        }else{
            // An onsaleFlag other than "Y" or "N", including null, shows no icon.
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(priceVO.routeName)) {
            // Only the first character of the route name fits in the cell.
            holder.routeNameText.setText(priceVO.routeName.substring(0, 1));
        } else {
            holder.routeNameText.setText("");
        }
        // Both inquiry stock types show the same fixed label in color_32A953, with no count.
        if ("INQUIRE_NO_STOCK".equals(priceVO.stockType) || "INQUIRE_WITH_STOCK".equals(priceVO.stockType)) {
            holder.stockText.setText("询位");
            holder.stockText.setTextColor(ContextCompat.getColor(this.context,R.color.color_32A953));
        } else if ("CONTROL".equals(priceVO.stockType)) {
            // Controlled stock shows the count when positive and a fixed sold-out label otherwise.
            // Color is chosen separately: a stock of 6 or more uses color_32A953, while 5, 1, 0 or
            // a negative stock uses color_FF534C.
            if (priceVO.stock > 0){
                holder.stockText.setText("余" + priceVO.stock);
            }else{
                holder.stockText.setText("售罄");
            }
            if (priceVO.stock > 5) {
                holder.stockText.setTextColor(ContextCompat.getColor(this.context,R.color.color_32A953));
            } else {
                holder.stockText.setTextColor(ContextCompat.getColor(this.context,R.color.color_FF534C));
            }
        } else {
            holder.stockText.setText("");
        }

    }

    public CalendarDay getItem(int position) {
        return items.get(position);
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        public View clickArea;
        public TextView dayText;
        private TextView stockText;
        private TextView routeNameText;
        private ImageView statusIcon;

        public DayViewHolder(View v) {
            super(v);
            // The ids must exist in ebk_route_item_calendar_day; statusIcon is the view with id
            // day_border.
            clickArea = v.findViewById(R.id.day_click_area);
            dayText = (TextView) v.findViewById(R.id.text_day);
            stockText = (TextView) v.findViewById(R.id.text_desc);
            routeNameText = (TextView) v.findViewById(R.id.text_route_name);
            statusIcon = (ImageView) v.findViewById(R.id.day_border);
        }
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /**
     * Read on each click, so it may be set or replaced after cells are bound.
     */
    private OnDayClickListener onDayClickListener = null;

    /**
     * The monthOffset argument is the one the adapter was constructed with.
     */
    public interface OnDayClickListener {
        void onDayClick(CalendarDay calendarDay, int monthOffset);
    }

}
