/*
 * Hosts a week header and a seven-column RecyclerView grid of days inside a RelativeLayout
 * inflated from a layout resource. The grid's span lookup asks the current CalendarAdapter for
 * each position's day, so setAdapter must supply an adapter before the grid lays out items.
 * Month-title entries then fill a whole row, while every other day takes one column.
 */
package com.android.gift.ebooking.product.widget.calendar.horizontal;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;

public class CalendarView extends RelativeLayout {
    private Context context;

    private LinearLayout weekHeader;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    CalendarAdapter adapter;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        setupViews(context);
    }

    private void setupViews(Context context) {
        // Inflating with this view as root attaches the layout's children directly, which is why
        // the findViewById calls below find the header and grid on this view.
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_view, this);

        weekHeader = (LinearLayout) findViewById(R.id.week_header);
        recyclerView = (RecyclerView) findViewById(R.id.calendar_recyclerView);
        // Seven spans give one column per weekday; the lookup below returns either 1 or 7.
        layoutManager = new GridLayoutManager(context, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型为30的条目占满整行
                return adapter.getDay(position).getType() == CalendarDay.TYPE_MONTH_TITLE ? 7 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setHeaderVisible(boolean visible) {
        weekHeader.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
    }
}
