/*
 * Hosts one month's calendar. It inflates a layout with a content area, an empty view and a
 * RecyclerView laid out as a seven-column grid, and shows either the content or the empty view. A
 * month title takes a whole row and every other item takes one column; the grid learns each
 * position's type by asking the current adapter.
 */
package com.android.gift.ebooking.product.hotel.view.calendar;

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
	private CalendarAdapter adapter;

	private LinearLayout contentLayout;
	private View emptyView;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Called only from the three-argument constructor, which the other two constructors chain to.
	 */
	private void init(final Context context) {
		setBackgroundResource(R.color.main_color_bg);
		LayoutInflater.from(context).inflate(R.layout.view_calendar_view, this);
		contentLayout = (LinearLayout) findViewById(R.id.calendar_content_layout);
		emptyView = findViewById(R.id.calendar_empty_view);
		recyclerView = (RecyclerView) findViewById(R.id.calendar_view_recycler);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position) {
				// Reads the adapter field, so setAdapter must be called before the grid measures
				// any item.
				int type = adapter.getDay(position).getType();
				switch (type) {
					case CalendarDay.TYPE_MONTH_TITLE:
						return 7;
					case CalendarDay.TYPE_DAY:
						return 1;
				}
				return 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Exactly one of the two views is visible after this call.
	 */
	public void setContentShown(boolean shown) {
		contentLayout.setVisibility(shown ? VISIBLE : GONE);
		emptyView.setVisibility(shown ? GONE : VISIBLE);
	}

	public void setAdapter(CalendarAdapter adapter) {
		this.adapter = adapter;
		recyclerView.setAdapter(this.adapter);
	}
}
