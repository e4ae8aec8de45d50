/*
 * Supplies a ViewPager with one page per month of CalendarDay lists. Each page is a CalendarView
 * backed by its own CalendarAdapter, created the first time that page is instantiated. Pages,
 * their views and their adapters are cached by position in sparse arrays and reused when the pager
 * asks for the same position again. A single DayClickListener shared by all adapters records the
 * last clicked page and position, and uses them to decide whether a click selects one day, extends
 * a range within or across pages, or resets. Selection counts and dates are gathered from every
 * cached adapter, and after each click the registered SelectedCountListener receives the new
 * total.
 */
package com.android.gift.ebooking.product.widget.calendar.horizontal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.gift.ebooking.R;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.MonthAdapter.SelectedCountListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager page per month. Each page is a CalendarView with its own CalendarAdapter, and one
 * shared click listener keeps a single selection across all pages.
 */
public class MonthAdapter extends PagerAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds a copy of the caller's outer list; setMonths clears and refills it, so getCount and
     * page titles follow the latest data.
     */
    private List<List<CalendarDay>> months = new ArrayList<>();

    /**
     * Keyed by page position; views stay cached after destroyItem removes them from the container,
     * so a page that comes back reuses its view and adapter.
     */
    private SparseArray<View> cachedViews = new SparseArray<>();

    private SparseArray<CalendarView> calendarViews = new SparseArray<>();

    /**
     * Only pages instantiated so far have an entry, so selection totals and range filling see only
     * those pages.
     */
    SparseArray<CalendarAdapter> monthAdapters = new SparseArray<>();

    private SelectedCountListener selectionListener;

    public MonthAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Field initializers, including weekDays declared at the end of the class, run before this
        // constructor body, so the list already exists here.
        for (int i = 1; i <= 7; i++) {
            weekDays.add(i);
        }
    }

    public List<List<CalendarDay>> getMonths() {
        return months;
    }

    public void setMonths(List<List<CalendarDay>> months) {
        this.months.clear();
        this.months.addAll(months);

        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached view means the page was built before; it is added to the container again but
        // keeps its existing adapter and days.
        View view = cachedViews.get(position);
        boolean isNewCreated = false;

        if (view == null) {
            view = inflater.inflate(R.layout.item_month, container, false);
            isNewCreated = true;
        }

        CalendarView calendarView = (CalendarView) view
                .findViewById(R.id.month_calendar);
        // Each page hides its own weekday header.
        calendarView.setHeaderVisible(false);
        if (isNewCreated) {
            CalendarAdapter adapter = new CalendarAdapter(this.context, position);
            adapter.setDays(months.get(position));
            adapter.setWeekDays(weekDays);
            adapter.setOnDayClickListener(dateClickListener);
            calendarView.setAdapter(adapter);
            // The click listener looks adapters up by the month it receives, so that month must match
            // this position key.
            monthAdapters.put(position, adapter);

            cachedViews.put(position, view);
            calendarViews.put(position, calendarView);
        }
        container.addView(view);

        return view;
    }

    /**
     * Walks the adapters in ascending page-key order, as SparseArray keeps its keys sorted, so
     * days come out grouped by page in that order.
     */
    public List<CalendarDay> getSelectedDates() {
        List<CalendarDay> calendarDays = new ArrayList<>();

        final int size = monthAdapters.size();

        for (int i = 0; i < size; i++) {
            CalendarAdapter adapter = monthAdapters.valueAt(i);

            calendarDays.addAll(adapter.getSelectedDays());
        }

        return calendarDays;
    }

    /**
     * Sums each cached adapter's count; pages not yet created add nothing, so with no pages yet
     * the result is 0.
     */
    public int getSelectedCount() {
        int count = 0;
        final int size = monthAdapters.size();

        for (int i = 0; i < size; i++) {
            CalendarAdapter adapter = monthAdapters.valueAt(i);

            count += adapter.getSelectedCount();
        }

        return count;
    }

    /**
     * Pages already created receive the caller's list directly, while pages created later get the
     * copy held in weekDays.
     */
    public void setWeekDays(ArrayList<Integer> weekDays) {
        this.weekDays.clear();
        this.weekDays.addAll(weekDays);

        final int size = monthAdapters.size();

        for (int i = 0; i < size; i++) {
            CalendarAdapter adapter = monthAdapters.valueAt(i);

            adapter.setWeekDays(weekDays);
        }
    }

    /**
     * Only adapters that have a selection are cleared; the shared selectedMonth and
     * selectedPosition keep their values, and the listener is not notified here.
     */
    public void clearSelection() {
        final int size = monthAdapters.size();

        for (int i = 0; i < size; i++) {
            CalendarAdapter adapter = monthAdapters.valueAt(i);

            if(adapter.getSelectedCount() > 0) {
                adapter.clearSelection();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached view and adapter for this position stay in the sparse
        // arrays.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the first day of the page, takes its first four characters as the year and
        // characters five and six (after a separator at index 4) as the month, and joins them with
        // the year and month characters. An empty day list for a page makes get(0) throw here.
        String text = months.get(position).get(0).getDate();
        String year = text.substring(0, 4);
        String month = text.substring(5, 7);

        return year + "年" + month + "月";
    }

    public void setSelectionListener(SelectedCountListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Called once at the end of every click; does nothing when no listener has been set.
     */
    final void notifySelectionChanged() {
        if (this.selectionListener != null) {
            this.selectionListener
                    .onSelectedCountChanged(getSelectedCount());
        }
    }

    /**
     * Page key and item position of the last click, or -1 before any click. They record the click
     * even when that click deselected the day, so the anchor may be unselected.
     */
    int selectedMonth = -1;
    int selectedPosition = -1;
    /**
     * A first click selects one day. A later click after the clicked day extends a range from a
     * lone selected anchor. A click before the anchor moves the single selection. While more than
     * one day is selected, any click resets to the clicked day alone.
     */
    private CalendarAdapter.DayClickListener dateClickListener = new CalendarAdapter.DayClickListener() {

        @Override
        public void onDayClick(int position, int month) {
            // The previous anchor's adapter and day, looked up before this click changes anything;
            // both stay null only on the first click.
            CalendarDay beforeDay = null;
            CalendarAdapter beforeAdapter = null;
            if(selectedMonth != -1 && selectedPosition != -1) {
                beforeAdapter = monthAdapters.get(selectedMonth);
                beforeDay = beforeAdapter.getDay(selectedPosition);
            }

            CalendarAdapter adapter = monthAdapters.get(month);
            CalendarDay calendarDay = adapter.getDay(position);

            // 上次选择为没有选择的话
            if(selectedPosition == -1) {
                // With no previous click there is nothing to compare, so the clicked day is simply
                // selected.
                calendarDay.selected = true;
                adapter.selectDay(position, calendarDay);
                adapter.notifyItemChanged(position);
            }
            // 下面是选择过的情况
            else {

                /////////////////////////////////// 相同月份 ////////////////////////////////////
                if(selectedMonth == month) {

                    // Clicking the anchor again collapses a range to this day, or toggles this day
                    // when at most one day is selected.
                    if(selectedPosition == position) {
                        if(getSelectedCount() > 1) {
                            clearSelection();
                            calendarDay.selected = true;
                            adapter.selectDay(position, calendarDay);
                            adapter.notifyItemChanged(position);
                        } else {
                            if(calendarDay.selected) {
                                calendarDay.selected = false;
                                adapter.deselect(position);
                            } else {
                                calendarDay.selected = true;
                                adapter.selectDay(position, calendarDay);
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }

                    // 增大选择范围
                    else if(selectedPosition < position){
                        if(beforeDay.selected) {
                            if(getSelectedCount() > 1) {
                                clearSelection();
                                calendarDay.selected = true;
                                adapter.selectDay(position, calendarDay);
                                adapter.notifyItemChanged(position);
                            } else {
                                // Example: with the anchor at 10 as the lone selection, a click at
                                // 14 selects the enabled days 10 to 14 and refreshes five items
                                // starting at 10; disabled days in between stay unselected.
                                for(int i=selectedPosition; i<=position; i++) {
                                    CalendarDay rangeDay = adapter.getDay(i);
                                    if(rangeDay.enabled) {
                                        rangeDay.selected = true;
                                        adapter.selectDay(i, rangeDay);
                                    }
                                }
                                adapter.notifyItemRangeChanged(selectedPosition, position - selectedPosition + 1);
                            }
                        } else {
                            calendarDay.selected = true;
                            adapter.selectDay(position, calendarDay);
                            adapter.notifyItemChanged(position);
                        }

                    }
                    // 选择点在之前
                    else {
                        // A click before the anchor never extends backward: with one day selected,
                        // the selection moves from the anchor to the clicked day.
                        if(getSelectedCount() > 1) {
                            clearSelection();
                            calendarDay.selected = true;
                            adapter.selectDay(position, calendarDay);
                            adapter.notifyItemChanged(position);
                        } else {
                            beforeDay.selected = false;
                            calendarDay.selected = true;
                            beforeAdapter.deselect(selectedPosition);
                            beforeAdapter.notifyItemChanged(selectedPosition);

                            adapter.selectDay(position, calendarDay);
                            adapter.notifyItemChanged(position);
                        }
                    }
                }

                //////////////////////////// 不同月份 /////////////////////////////////
                // 选择点在之前
                else if(selectedMonth > month) {
                    // An earlier page is handled like an earlier day on the same page, moving a
                    // lone selection or resetting a range to the clicked day.
                    if(getSelectedCount() > 1) {
                        clearSelection();
                        calendarDay.selected = true;
                        adapter.selectDay(position, calendarDay);
                        adapter.notifyItemChanged(position);
                    } else {
                        beforeDay.selected = false;
                        calendarDay.selected = true;
                        beforeAdapter.deselect(selectedPosition);
                        beforeAdapter.notifyItemChanged(selectedPosition);

                        adapter.selectDay(position, calendarDay);
                        adapter.notifyItemChanged(position);
                    }
                }

                // 选择点在之后
                else {
                    // When the anchor page is earlier and the anchor is the lone selection, this
                    // fills from the anchor to the end of its page, then all of each page in
                    // between, then the clicked page up to position inclusive.
                    if(beforeDay.selected) {
                        if(getSelectedCount() > 1) {
                            clearSelection();
                            calendarDay.selected = true;
                            adapter.selectDay(position, calendarDay);
                            adapter.notifyItemChanged(position);
                        } else {
                            // Example: with the anchor on page 0 at 20, a click on page 2 at 5
                            // selects page 0 from 20 onward, all of page 1, and page 2 from 0 to
                            // 5; a page in between that was never instantiated has no adapter and
                            // is skipped.
                            for(int r=selectedMonth; r <= month; r++) {
                                CalendarAdapter dayGridAdapter = monthAdapters.get(r);
                                if(dayGridAdapter == null) continue;

                                // 第一个
                                if(r == selectedMonth){
                                    int itemCount = dayGridAdapter.getItemCount();
                                    for(int i=0; i<itemCount; i++) {
                                        if(i < selectedPosition) {
                                            continue;
                                        }

                                        CalendarDay rangeDay = dayGridAdapter.getDay(i);
                                        if(rangeDay.enabled) {
                                            rangeDay.selected = true;
                                            dayGridAdapter.selectDay(i, rangeDay);
                                        }
                                    }
                                }

                                // 最后一个
                                else if(r == month) {
                                    int itemCount = dayGridAdapter.getItemCount();
                                    for(int i=0; i<itemCount; i++) {
                                        if(i > position) {
                                            continue;
                                        }

                                        CalendarDay rangeDay = dayGridAdapter.getDay(i);
                                        if(rangeDay.enabled) {
                                            rangeDay.selected = true;
                                            dayGridAdapter.selectDay(i, rangeDay);
                                        }
                                    }
                                }

                                // 中间
                                else {
                                    int itemCount = dayGridAdapter.getItemCount();
                                    for(int i=0; i<itemCount; i++) {
                                        CalendarDay rangeDay = dayGridAdapter.getDay(i);
                                        if(rangeDay.enabled) {
                                            rangeDay.selected = true;
                                            dayGridAdapter.selectDay(i, rangeDay);
                                        }
                                    }
                                }

                                // Each touched page is refreshed whole, since its changed items
                                // are not tracked one by one.
                                dayGridAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        calendarDay.selected = true;
                        adapter.selectDay(position, calendarDay);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            // The clicked page and position always become the new anchor, whatever branch ran.
            selectedMonth = month;
            selectedPosition = position;

            notifySelectionChanged();
        }
    };
    /**
     * The weekday list given to every CalendarAdapter, 1..7 until setWeekDays replaces its
     * contents.
     */
    ArrayList<Integer> weekDays = new ArrayList<>();
}
