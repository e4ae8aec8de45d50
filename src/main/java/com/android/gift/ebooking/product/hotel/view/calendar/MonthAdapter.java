/*
 * Pages through months in a ViewPager, each page holding a CalendarView backed by its own
 * CalendarAdapter, and runs range selection across all of them. Pages and adapters are created
 * once per position in instantiateItem and cached in SparseArrays, so a page that is removed and
 * later added again keeps its adapter and selection. Every day adapter shares one click listener,
 * which compares each click with the last clicked month and position to select a single day, move
 * it, or fill a range, possibly across months. Counts and selected days are gathered from all
 * cached adapters, and the count goes to the SelectedCountListener after each click.
 */
package com.android.gift.ebooking.product.hotel.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.R;

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends PagerAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<List<CalendarDay>> months = new ArrayList<List<CalendarDay>>();
	/**
	 * Caches are keyed by page position; entries are never removed, and destroyItem only detaches
	 * the view.
	 */
	private SparseArray<View> pageViews = new SparseArray<View>();
	private SparseArray<CalendarView> calendarViews = new SparseArray<CalendarView>();
	private SparseArray<CalendarAdapter> adapters = new SparseArray<CalendarAdapter>();
	/**
	 * Month index and position of the last click, both -1 until the first click; they are updated
	 * after every click, whatever the outcome.
	 */
	private int selectedMonth = -1;
	private int selectedPosition = -1;
	private SelectedCountListener selectionListener;
	/**
	 * Every branch that sees more than one day already selected starts a fresh single selection at
	 * the clicked day. With one selection or none, a click before the last one moves the single
	 * selection, and a click after it fills the range only when the last clicked day is still
	 * selected.
	 */
	private CalendarAdapter.DayClickListener dayClickListener = new CalendarAdapter.DayClickListener() {
		@Override public void onDayClick(int position, int month) {
			CalendarDay prevClickedDay = null;
			CalendarAdapter prevClickedAdapter = null;
			if (selectedMonth != -1 && selectedPosition != -1) {
				prevClickedAdapter = adapters.get(selectedMonth);
				prevClickedDay = prevClickedAdapter.getDay(selectedPosition);
			}
			CalendarAdapter adapter = adapters.get(month);
			CalendarDay selectedDay = adapter.getDay(position);

			if (selectedPosition == -1) {
				//未进行过初次选择
				selectedDay.selected = true;
				adapter.selectDay(position, selectedDay);
				adapter.notifyItemChanged(position);
			} else if (selectedMonth == month && selectedPosition == position) {
				//重复点击同一日期
				if (getSelectedCount() > 1) {
					//清除所有选择
					clearAllSelections();
					selectedDay.selected = true;
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				} else {
					//取消选择
					if (selectedDay.selected) {
						// With at most one selection, a repeat click on the same day toggles it on
						// or off.
						selectedDay.selected = false;
						adapter.deselect(position);
					} else {
						selectedDay.selected = true;
						adapter.selectDay(position, selectedDay);
					}
					adapter.notifyItemChanged(position);
				}
			} else if (selectedMonth == month && selectedPosition > position) {
				//当点击位置在同一月内且在已选第一天之前
				if (getSelectedCount() > 1) {
					//清除所有选择
					clearAllSelections();
					selectedDay.selected = true;
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				} else {
					//重新选择
					prevClickedDay.selected = false;
					selectedDay.selected = true;
					prevClickedAdapter.deselect(selectedPosition);
					prevClickedAdapter.notifyItemChanged(selectedPosition);
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				}
			} else if (selectedMonth == month && selectedPosition < position) {
				//当点击位置在同一月内且在已选第一天之后
				if (prevClickedDay.selected) {
					//如果上次为已选状态，则补齐区间
					if (getSelectedCount() > 1) {
						//当前的选择清空
						clearAllSelections();
						selectedDay.selected = true;
						adapter.selectDay(position, selectedDay);
						adapter.notifyItemChanged(position);
					} else {
						//单选状态下选长
						for (int i = selectedPosition; i <= position; ++i) {
							CalendarDay day = adapter.getDay(i);
							if (day.enabled) {
								day.selected = true;
								adapter.selectDay(i, day);
							}
						}
						// For example, with position 10 selected alone and a click on 14, every
						// enabled item from 10 to 14 is selected and those five items, starting at
						// 10, are redrawn.
						adapter.notifyItemRangeChanged(selectedPosition, position - selectedPosition + 1);
					}
				} else {
					// 上次为未选状态，当前位置即为第一个选择
					selectedDay.selected = true;
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				}
			} else if (selectedMonth > month) {
				if (getSelectedCount() > 1) {
					//清除所有选择
					clearAllSelections();
					selectedDay.selected = true;
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				} else {
					//由后面的月份跳回到前面的月份
					prevClickedDay.selected = false;
					selectedDay.selected = true;
					prevClickedAdapter.deselect(selectedPosition);
					prevClickedAdapter.notifyItemChanged(selectedPosition);
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				}
			} else {
				//点击位置在已选之后整个月份的位置
				if (prevClickedDay.selected) {
					//如果选中该位置，则补齐所有之间区间
					if (getSelectedCount() > 1) {
						//清除所有选择，并选择当前选中该日期
						clearAllSelections();
						selectedDay.selected = true;
						adapter.selectDay(position, selectedDay);
						adapter.notifyItemChanged(position);
					} else {
						//单选状态下选长
						for (int i = selectedMonth; i <= month; ++i) {
							// Only months whose pages have been created have adapters; a missing
							// month is skipped, so its days stay unselected.
							CalendarAdapter monthAdapter = adapters.get(i);
							if (monthAdapter != null) {
								if (i == selectedMonth) {
									//从上一次选择的位置开始
									int countForMonth = monthAdapter.getItemCount();
									for (int j = 0; j < countForMonth; j++) {
										if (j >= selectedPosition) {
											CalendarDay day = monthAdapter.getDay(j);
											if (day.enabled) {
												day.selected = true;
												monthAdapter.selectDay(j, day);
											}
										}
									}
								} else if (i == month) {
									//选择到当前月的点击位置
									int countForMonth = monthAdapter.getItemCount();
									for (int j = 0; j < countForMonth; j++) {
										if (j <= position) {
											CalendarDay day = monthAdapter.getDay(j);
											if (day.enabled) {
												day.selected = true;
												monthAdapter.selectDay(j, day);
											}
										}
									}
								} else {
									//整个月全选中
									int countForMonth = monthAdapter.getItemCount();
									for (int j = 0; j < countForMonth; j++) {
										CalendarDay day = monthAdapter.getDay(j);
										if (day.enabled) {
											day.selected = true;
											monthAdapter.selectDay(j, day);
										}
									}
								}
								monthAdapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					//上一选择为未选状态，则选择当前日期
					selectedDay.selected = true;
					adapter.selectDay(position, selectedDay);
					adapter.notifyItemChanged(position);
				}
			}
			// Recorded after the branches because every branch compared the click against the
			// previous values.
			selectedMonth = month;
			selectedPosition = position;
			notifySelectionChanged();
		}
	};
	/**
	 * Weekday filter handed to every day adapter; it defaults to 1 through 7.
	 */
	ArrayList<Integer> weekDays = new ArrayList<Integer>();
	{
		for (int i = 1; i <= 7; ++i) {
			weekDays.add(i);
		}
	}

	private void notifySelectionChanged() {
		if (selectionListener != null) {
			selectionListener.onSelectedCountChanged(getSelectedCount());
		}
	}

	public MonthAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override public int getCount() {
		return months.size();
	}

	@Override public CharSequence getPageTitle(int position) {
		// Takes the year and month from the first item of the month list, so every month list must
		// be non-empty.
		String date = months.get(position).get(0).getDate();
		return date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
	}

	/**
	 * Reuses a cached page when there is one and wires a new CalendarAdapter only for a new page.
	 * The content is hidden on every call, so the empty view shows until something calls
	 * setContentShown(true).
	 */
	@Override public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		boolean isNew = false;
		if (view == null) {
			view = inflater.inflate(R.layout.view_pager_month, container, false);
			isNew = true;
		}

		CalendarView calendarView = (CalendarView) view.findViewById(R.id.pager_month_calendar_view);
		calendarView.setContentShown(false);
		if (isNew) {
			// The page position becomes the adapter's month index, which the shared click listener
			// uses to look the adapter up again.
			CalendarAdapter adapter = new CalendarAdapter(context, position);
			adapter.setDays(months.get(position));
			adapter.setWeekDays(weekDays);
			adapter.setOnDayClickListener(dayClickListener);
			calendarView.setAdapter(adapter);
			adapters.put(position, adapter);
			pageViews.put(position, view);
			calendarViews.put(position, calendarView);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Sums the raw selection counts, so days outside the weekday filter are included.
	 */
	public int getSelectedCount() {
		int total = 0;
		int size = adapters.size();
		for (int i = 0; i < size; ++i) {
			total += adapters.valueAt(i).getSelectedCount();
		}
		return total;
	}

	/**
	 * Joins each adapter's filtered selection in ascending month order.
	 */
	public List<CalendarDay> getSelectedDays() {
		List<CalendarDay> list = new ArrayList<CalendarDay>();
		int size = adapters.size();
		for (int i = 0; i < size; ++i) {
			list.addAll(adapters.valueAt(i).getSelectedDays());
		}
		return list;
	}

	/**
	 * Copies the lists into its own list; pages and adapters that are already cached keep the days
	 * they were built with.
	 */
	public void setMonths(List<List<CalendarDay>> months) {
		this.months.clear();
		this.months.addAll(months);
		notifyDataSetChanged();
	}

	public List<List<CalendarDay>> getMonths() {
		return months;
	}

	/**
	 * Keeps a copy for pages created later and pushes the list to every existing adapter, each of
	 * which redraws only if the values changed.
	 */
	public void setWeekDays(ArrayList<Integer> weekDays) {
		this.weekDays.clear();
		this.weekDays.addAll(weekDays);
		int size = adapters.size();
		for (int i = 0; i < size; ++i) {
			adapters.valueAt(i).setWeekDays(weekDays);
		}
	}

	/**
	 * Leaves selectedMonth and selectedPosition untouched, so the next click is still compared
	 * with the last one.
	 */
	public void clearAllSelections() {
		int size = adapters.size();
		for (int i = 0; i < size; ++i) {
			CalendarAdapter adapter = adapters.valueAt(i);
			if (adapter.getSelectedCount() > 0) {
				adapter.clearSelection();
			}
		}
	}

	public void setSelectionListener(SelectedCountListener listener) {
		selectionListener = listener;
	}

	public interface SelectedCountListener {
		public void onSelectedCountChanged(int selectedCount);
	}
}
