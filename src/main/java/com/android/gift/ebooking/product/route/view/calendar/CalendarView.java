/*
 * Container view for one month's day grid. It inflates its layout, hides the weekday bar and
 * header spacer, and lays out the recycler in seven columns, one per weekday, to match the
 * week-padded cell list. The day adapter is attached afterwards through setCalendarAdapter.
 */
package com.android.gift.ebooking.product.route.view.calendar;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.gift.ebooking.R;

public class CalendarView extends RelativeLayout {

    private RecyclerView recyclerView;

    /**
     * All constructors chain down to the three-argument one, so initView runs exactly once.
     */
    public CalendarView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        setBackgroundResource(R.color.white);
        LayoutInflater.from(context).inflate(R.layout.ebk_route_view_calendar, this);

        LinearLayout weekdayBar = (LinearLayout) findViewById(R.id.weekday_bar);
        View headerSpace = findViewById(R.id.header_space);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_day);
        // Seven columns, one row per week of the padded cell list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        recyclerView.setLayoutManager(layoutManager);

        weekdayBar.setVisibility(View.GONE);
        headerSpace.setVisibility(View.GONE);

    }
    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must be called after construction; the recycler has no adapter until then.
     */
    public void setCalendarAdapter(CalendarAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

}
