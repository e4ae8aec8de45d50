/*
 * Renders one month of the booking calendar as RecyclerView items and tracks which of its days are
 * selected. Each CalendarDay picks its own view type, so the grid holds a month title, empty
 * padding cells and day cells. A day cell shows the day number, a stock status label and a
 * remaining-stock count. Selection is changed from outside through selectDay, deselect and
 * clearSelection, which flag the CalendarDay and key it by position in selectedDays; binding then
 * reads the flags. The weekDays filter decides which selected days are highlighted and returned,
 * and a click on an enabled day is passed to the DayClickListener with this adapter's month index.
 */
package com.android.gift.ebooking.product.hotel.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gift.ebooking.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter {
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Items in grid order; setDays replaces the reference, and its positions are the keys used by
	 * selectedDays and by the click callback.
	 */
	private List<CalendarDay> days = new ArrayList<CalendarDay>();
	/**
	 * Index of this month as given by the owner, passed back unchanged with every day click.
	 */
	private final int month;

	/**
	 * Selected days keyed by adapter position; a SparseArray keeps its keys ascending, which
	 * clearSelection relies on.
	 */
	private SparseArray<CalendarDay> selectedDays = new SparseArray<CalendarDay>();
	/**
	 * Weekday numbers whose selected days count as chosen; it starts as 1 through 7, so no weekday
	 * is filtered out until setWeekDays narrows it.
	 */
	private ArrayList<Integer> weekDays = new ArrayList<Integer>();
	{
		for (int i = 1; i <= 7; ++i) {
			weekDays.add(i);
		}
	}

	public CalendarAdapter(Context context, int month) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.month = month;
	}

	public List<Integer> getWeekDays() {
		return weekDays;
	}

	/**
	 * Counts every stored selection, including days whose weekday is outside weekDays, so it can
	 * be larger than the list from getSelectedDays.
	 */
	public int getSelectedCount() {
		return selectedDays.size();
	}

	@Override public int getItemCount() {
		if (days == null) {
			return 0;
		}
		return days.size();
	}

	@Override public int getItemViewType(int position) {
		return days.get(position).getType();
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final CalendarDay day = getDay(position);
		int type = getItemViewType(position);
		switch (type) {
			case CalendarDay.TYPE_MONTH_TITLE:
				MonthTitleViewHolder monthHolder = (MonthTitleViewHolder) holder;
				// Reads the year from characters 0-3 and the month from characters 5-6 of the date
				// string.
				monthHolder.titleText.setText(day.getDate().substring(0, 4) + "年" + day.getDate().substring(5, 7) + "月");
				break;
			case CalendarDay.TYPE_DAY:
				DayViewHolder dayHolder = (DayViewHolder) holder;
				// Takes everything from index 8 and drops one leading zero, so a day part of "05"
				// shows as "5" while "15" stays as it is.
				String dayDisplay = day.getDate().substring(8);
				if (dayDisplay.startsWith("0")) {
					dayDisplay = dayDisplay.substring(1);
				}
				dayHolder.dayText.setText(dayDisplay);
				// Must run before the enabled check below, because a day without price info is
				// disabled here and is then drawn greyed out in the same pass.
				bindStockStatus(day, dayHolder);
				//是否置灰
				if (!day.enabled) {
					dayHolder.root.setBackgroundColor(Color.parseColor("#ffffff"));
					dayHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.calendar_disabled_text));
					dayHolder.statusText.setVisibility(View.INVISIBLE);
					dayHolder.stockText.setVisibility(View.INVISIBLE);
					//判断是否已选
				} else if (day.selected && weekDays.contains(day.getWeekday())) {
					// Reached only for a selected day whose weekday is in weekDays; a selected day
					// outside the filter falls to the next branch and is drawn like an unselected
					// one.
					dayHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.white));
					dayHolder.statusText.setVisibility(View.VISIBLE);
					dayHolder.stockText.setVisibility(View.VISIBLE);
					dayHolder.root.setBackgroundResource(R.mipmap.calendar_bg_select);
				} else if (day.selected && !weekDays.contains(day.getWeekday())) {
					dayHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.color_99));
					dayHolder.root.setBackgroundColor(Color.parseColor("#ffffff"));
					dayHolder.statusText.setVisibility(View.VISIBLE);
					dayHolder.stockText.setVisibility(View.VISIBLE);
				} else {
					//默认显示
					dayHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.color_99));
					dayHolder.root.setBackgroundColor(Color.parseColor("#ffffff"));
					dayHolder.statusText.setVisibility(View.VISIBLE);
					dayHolder.stockText.setVisibility(View.VISIBLE);
				}
				// A new listener is set on every bind so it captures this position and day; clicks
				// on disabled days, or with no listener set, are ignored.
				dayHolder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener == null || !day.enabled) {
							return;
						}
						listener.onDayClick(position, month);
					}
				});
				break;
		}
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
			case CalendarDay.TYPE_EMPTY:
				view = inflater.inflate(R.layout.item_calendar_day_empty, parent, false);
				holder = new EmptyViewHolder(view);
				break;
			case CalendarDay.TYPE_DAY:
				view = inflater.inflate(R.layout.item_calendar_day, parent, false);
				holder = new DayViewHolder(view);
				break;
			case CalendarDay.TYPE_MONTH_TITLE:
				view = inflater.inflate(R.layout.item_calendar_month_title, parent, false);
				holder = new MonthTitleViewHolder(view);
				break;
		}
		return holder;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show on the next bind, and
	 * redraws every item.
	 */
	public void setDays(List<CalendarDay> days) {
		this.days = days;
		notifyDataSetChanged();
	}

	public void deselect(int position) {
		selectedDays.remove(position);
	}

	/**
	 * Walks the selections in ascending position order and keeps only those whose weekday is in
	 * weekDays.
	 */
	public List<CalendarDay> getSelectedDays() {
		List<CalendarDay> list = new ArrayList<CalendarDay>();
		for (int i = 0; i < getSelectedCount(); ++i) {
			CalendarDay day = selectedDays.valueAt(i);
			if (getWeekDays().contains(day.getWeekday())) {
				list.add(day);
			}
		}
		return list;
	}

	/**
	 * Fills the status and stock texts from the day's price info. Only the three known stock
	 * statuses set a label and a colour; any other value leaves the label empty.
	 */
	private void bindStockStatus(CalendarDay day, DayViewHolder holder) {
		String status = "";
		if(day.getPriceInfo() == null) {
			day.enabled = false;
			holder.stockText.setText("");
			holder.statusText.setText("");
			return;
		}
		if (TextUtils.equals(day.getPriceInfo().stockStatus, "FULL")) {
			holder.statusText.setTextColor(Color.parseColor("#FD3402"));
			status = "满房";
		} else if (TextUtils.equals(day.getPriceInfo().stockStatus, "LESS")) {
			holder.statusText.setTextColor(Color.parseColor("#FD8246"));
			status = "紧张";
		} else if (TextUtils.equals(day.getPriceInfo().stockStatus, "NORMAL")) {
			holder.statusText.setTextColor(Color.parseColor("#51b83a"));
			status = "正常";
		}
		if (TextUtils.equals("Y", day.getPriceInfo().stockFlag)) {
			// The remaining count is shown only when stockFlag is exactly "Y"; otherwise the text
			// is cleared.
			holder.stockText.setText("余" + day.getPriceInfo().stock);
		} else {
			holder.stockText.setText("");
		}
		holder.statusText.setText(status);
	}

	public CalendarDay getDay(int position) {
		return days.get(position);
	}

	private DayClickListener listener = null;

	public void setOnDayClickListener(DayClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the weekday filter only when the new values differ from the current ones, then
	 * redraws everything. A null list is ignored, and the elements are copied rather than the list
	 * kept.
	 */
	public void setWeekDays(ArrayList<Integer> weekDays) {
		if (weekDays == null) {
			return;
		}
		// For example, going from 1-7 to 1,2,3 refreshes on the size check alone, while the same
		// seven values in another order are all found and the redraw is skipped.
		boolean refresh = this.weekDays.size() != weekDays.size();
		if (!refresh) {
			for (int i = 0; i < this.weekDays.size(); ++i) {
				if (!this.weekDays.contains(weekDays.get(i))) {
					refresh = true;
					break;
				}
			}
		}
		if (refresh) {
			this.weekDays.clear();
			this.weekDays.addAll(weekDays);
			notifyDataSetChanged();
		}
	}

	public void selectDay(int position, CalendarDay day) {
		selectedDays.put(position, day);
	}

	/**
	 * Unflags every selected day, then redraws only the span from the lowest to the highest
	 * selected position; keys 10 and 16, for example, give 7 items starting at 10. The keys are
	 * read before clearing because the range is built from them.
	 */
	public void clearSelection() {
		int selectedCount = getSelectedCount();
		for (int i = 0; i < selectedCount; ++i) {
			selectedDays.valueAt(i).selected = false;
		}
		int last = getSelectedCount() - 1;
		if (last < 0) {
			return;
		}
		int start = selectedDays.keyAt(0);
		int end = selectedDays.keyAt(last);
		selectedDays.clear();
		int count = end - start + 1;
		if(start >= 0 && end >= 0 && count >= 0) {
			notifyItemRangeChanged(start, count);
		}
	}

	///////////////////////////////ViewHolder/////////////////////////
	static class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	static class MonthTitleViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;

		public MonthTitleViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.calendar_list_item_title);
		}
	}

	static class DayViewHolder extends RecyclerView.ViewHolder {
		public View root;
		public TextView dayText;
		private TextView statusText;
		private TextView stockText;

		public DayViewHolder(View itemView) {
			super(itemView);
			root = itemView.findViewById(R.id.calendar_root);
			dayText = (TextView) itemView.findViewById(R.id.week_day_text);
			statusText = (TextView) itemView.findViewById(R.id.tvStatus);
			stockText = (TextView) itemView.findViewById(R.id.tvStock);
		}
	}

	/**
	 * Receives the adapter position and the month index of the clicked day, which is always
	 * enabled.
	 */
	public interface DayClickListener {
		public void onDayClick(int position, int month);
	}
}
