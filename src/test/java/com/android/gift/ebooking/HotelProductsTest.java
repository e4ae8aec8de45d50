/*
 * Runs the products tab, the hotel product and search screens, the goods list and the room-status
 * calendar under Robolectric against the backend server. Each test starts from reset seed data as
 * the admin unless it logs in again. Screens load over real HTTP on background threads, so every
 * check after a load waits through Host.idleUntil. The helpers derive dates from today's date, so
 * month lengths and weekdays change from run to run, and several assertions compute their expected
 * counts from the calendar for that reason. openRoomStatus, nextMonth and cell are the path to a
 * day cell: open the screen, page to a month, then find the bound view of the date.
 */
package com.android.gift.ebooking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.presenter.hotel.HotelTimePricePresenter;
import com.android.gift.ebooking.product.hotel.ui.HotelGoodsListActivity;
import com.android.gift.ebooking.product.hotel.ui.HotelProductListActivity;
import com.android.gift.ebooking.product.hotel.ui.ProductSearchActivity;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusActivity;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusView;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.hotel.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.hotel.view.calendar.MonthAdapter;
import com.android.gift.ebooking.product.route.ui.RouteProductListActivity;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.SearchView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The products tab, the hotel product list and search, the goods list and the room-status
 * calendar with its edits, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelProductsTest {

    @Before
    public void setUp() {
        Host.start();
        Host.admin();
    }

    // ------------------------------------------------------------------ products, goods and room status

    @Test
    public void productTabShowsTheLoginsTypesAndEachOpensItsList() {
        // Permissions 21 and 20 open the hotel type only, so the hotel row has no shade while the
        // group-tour row is shaded.
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = productGrid(main);
        assertEquals(6, grid.getAdapter().getItemCount());
        View hotel = row(grid, 0);
        View group = row(grid, 1);
        assertEquals("酒店", text(hotel, R.id.tvLabel));
        assertEquals(View.GONE, hotel.findViewById(R.id.vShadow).getVisibility());
        assertEquals("跟团游", text(group, R.id.tvLabel));
        assertEquals(View.VISIBLE, group.findViewById(R.id.vShadow).getVisibility());
        // tap dispatches a real touch at the row's centre, so whichever view lies on top there
        // receives it. A shaded type starts nothing; the open hotel type starts its list.
        tap(group);
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(hotel);
        assertEquals(HotelProductListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging in again rewrites the preferences, and a fresh MainActivity reads them. This
        // route login shades row 0 and opens row 2 with its route type.
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        main = Robolectric.setupActivity(MainActivity.class);
        grid = productGrid(main);
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.vShadow).getVisibility());
        tap(row(grid, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(row(grid, 2));
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteProductListActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("当地游", route.getBundleExtra("bundle").getString("route_type"));
    }

    @Test
    public void productTabShowsEveryTypeShutToAUserWithoutStoredPermissions() {
        // As a logout or an expired session leaves them.
        Host.login("hotel", "1002", "EBK1002", false);
        // Storing a null set leaves no permissions at all, unlike the empty set login writes.
        // Every type is then shaded.
        PreferenceUtils.putStringSet(Host.app(), "permissions", null);
        RecyclerView grid = productGrid(Robolectric.setupActivity(MainActivity.class));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.vShadow).getVisibility());
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.vShadow).getVisibility());
    }

    @Test
    public void productListIsPagedAndAProductOpensItsGoods() {
        HotelProductListActivity activity = Robolectric.setupActivity(HotelProductListActivity.class);
        final RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.recyclerView)).getRefreshableView();
        // The first page holds 10 products, so waiting for 10 means the first load has been laid
        // out.
        waitForCount(list, 10);
        assertEquals("示例湖滨大酒店", text(row(list, 0), R.id.tvTitle));
        assertEquals("产品ID:3001", text(row(list, 0), R.id.tvProductId));
        // Scrolling to the end loads page 2, the last: 12 products of supplier 2001 in all.
        list.scrollBy(0, 100000);
        waitForCount(list, 12);
        assertEquals("示例民宿", text(row(list, 11), R.id.tvTitle));

        // The click carries the product's id, name and audit status on to the goods list.
        row(list, 0).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelGoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3001", goods.getStringExtra("productId"));
        assertEquals("示例湖滨大酒店", goods.getStringExtra("productName"));
        assertEquals("AUDITPASS", goods.getStringExtra("auditStatus"));
    }

    @Test
    public void productListSearchesByNameAndShowsTheMessageWhenNothingMatches() {
        HotelProductListActivity activity = Robolectric.setupActivity(HotelProductListActivity.class);
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.recyclerView)).getRefreshableView();
        waitForCount(list, 10);
        EditText input = ((SearchView) activity.findViewById(R.id.searchView)).getEditText();
        View search = activity.findViewById(R.id.tvSearch);
        // The button stays disabled until there is a keyword.
        assertFalse(search.isEnabled());

        input.setText("温泉");
        assertTrue(search.isEnabled());
        search.performClick();
        // Only one seed product matches this keyword.
        waitForCount(list, 1);
        assertEquals("产品ID:3005", text(row(list, 0), R.id.tvProductId));

        input.setText("没有这家");
        search.performClick();
        waitForShown(activity.findViewById(R.id.view_loading_empty));
        assertEquals("没找到相应的产品，请核对信息后重试", text(activity, R.id.view_loading_empty_text));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());

        // An empty keyword can't be searched with the button; the keyboard's search lists all again.
        input.setText(" ");
        // A blank of only spaces leaves the button disabled, so the text is taken as trimmed.
        assertFalse(search.isEnabled());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForShown(activity.findViewById(R.id.recyclerView));
        // Back to the first page of 10, not all 12, because a new search starts again from page 1.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void productSearchScreenRefusesAnEmptySearchAndOpensAFoundProduct() {
        ProductSearchActivity activity = Robolectric.setupActivity(ProductSearchActivity.class);
        final View button = activity.findViewById(R.id.tv_action);
        // Wrapping the click in nextToast means the empty search must show this toast and must
        // load nothing.
        assertEquals("请输入搜索内容", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                button.performClick();
            }
        }));
        RecyclerView list = ((PullToRefreshRecyclerView) activity.findViewById(R.id.ebk_product_list)).getRefreshableView();
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.view_search_edit)).setText("古城");
        button.performClick();
        // One product matches this keyword, and its row opens the goods of product 3003.
        waitForCount(list, 1);
        row(list, 0).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelGoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3003", goods.getStringExtra("productId"));
    }

    @Test
    public void productSearchEndsALoadMoreThatFailsOffline() {
        ProductSearchActivity activity = Robolectric.setupActivity(ProductSearchActivity.class);
        ((EditText) activity.findViewById(R.id.view_search_edit)).setText("示例");
        activity.findViewById(R.id.tv_action).performClick();
        PullToRefreshRecyclerView list = (PullToRefreshRecyclerView) activity.findViewById(R.id.ebk_product_list);
        waitForCount(list.getRefreshableView(), 10);
        // Clearing the active network makes the device look offline before the load-more scroll.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getRefreshableView().scrollBy(0, 100000);
        // Asserted with no looper idle, so the offline message and the stopped refresh must both
        // be set within the scroll itself.
        assertEquals("未连接到网络，请检查网络设置", text(activity, R.id.view_loading_error_text));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void goodsListShowsTheProductsGoodsAndOneOpensRoomStatus() {
        HotelGoodsListActivity activity = Robolectric.buildActivity(HotelGoodsListActivity.class, new Intent(Host.app(), HotelGoodsListActivity.class)
                .putExtra("productId", "3001").putExtra("productName", "示例湖滨大酒店").putExtra("auditStatus", "AUDITPASS")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Product 3001 has three goods in the seed data.
        waitForCount(list, 3);
        assertEquals("示例湖滨大酒店", text(activity.findViewById(R.id.llContent), R.id.tvTitle));
        assertEquals("标准价-高级大床房 (预付)", text(row(list, 0), R.id.tvTitle));
        assertEquals("含双早-豪华双床房 (现付)", text(row(list, 1), R.id.tvTitle));
        assertEquals("商品ID:5002", text(row(list, 1), R.id.tvGoodsId));

        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomStatusActivity.class.getName(), next.getComponent().getClassName());
        // The RoomStatusActivity bundle carries the goods row's ids and pay target plus the
        // product's id and audit status; openRoomStatus builds the same keys.
        Bundle bundle = next.getBundleExtra("bundle");
        assertEquals("5002", bundle.getString("goodsId"));
        assertEquals("2001", bundle.getString("supplierId"));
        assertEquals("PAY", bundle.getString("payTarget"));
        assertEquals("LOCAL_BU", bundle.getString("bu"));
        assertEquals("1", bundle.getString("categoryId"));
        assertEquals("3001", bundle.getString("productId"));
        assertEquals("AUDITPASS", bundle.getString("auditStatus"));

        // A product without goods shows the code's message.
        activity = Robolectric.buildActivity(HotelGoodsListActivity.class, new Intent(Host.app(), HotelGoodsListActivity.class)
                .putExtra("productId", "3004")).setup().get();
        waitForShown(activity.findViewById(R.id.view_loading_empty));
        assertEquals("暂无数据", text(activity, R.id.view_loading_empty_text));
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void roomStatusShowsTheMonthsStockAndStatusPerDay() {
        RoomStatusActivity activity = openRoomStatus("5002");
        assertEquals("房态库存信息", text(activity, R.id.view_action_bar_title));
        // This screen's own title bar is shown, and the shared action bar stays hidden.
        assertFalse(activity.findViewById(R.id.actionbar).isShown());
        String today = day(0);
        assertEquals(title(today), text(activity, R.id.month_text));
        View cell = cell(activity, today);
        // The cell shows the day of month without a leading zero: a date ending in 05 shows 5.
        assertEquals(String.valueOf(Integer.parseInt(today.substring(8))), text(cell, R.id.week_day_text));
        assertEquals("余3", text(cell, R.id.tvStock));
        assertEquals("紧张", text(cell, R.id.tvStatus));
        // The calendar starts at the current month, so there is no earlier page to go back to.
        assertFalse(activity.findViewById(R.id.prev_arrow_view).isEnabled());

        // The stand-in holds 120 days; later days have nothing to show and can't be picked.
        String last = day(119);
        String beyond = day(120);
        // Pages forward until the month of day 120 is shown, one page or more depending on today's
        // date.
        while (!text(activity, R.id.month_text).equals(title(beyond))) {
            nextMonth(activity);
        }
        // Day 119 is checked only when it shares a month with day 120, because only then is its
        // cell on the shown page.
        if (last.substring(0, 7).equals(beyond.substring(0, 7))) {
            assertEquals("余3", text(cell(activity, last), R.id.tvStock));
        }
        View none = cell(activity, beyond);
        assertEquals("", text(none, R.id.tvStock));
        // A day without a price ignores taps, so nothing is selected.
        none.performClick();
        assertEquals(0, months(activity).getSelectedCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void oneDaysStockIsEditedAndTheCalendarShowsItAfterReload() {
        RoomStatusActivity activity = openRoomStatus("5002");
        nextMonth(activity);
        // The 10th of next month is used so the date is always ahead of today and always has a
        // price.
        String date = monthDay(1, 10);
        cell(activity, date).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.submit_view).getVisibility());
        // The panel shows the seed stock of 3 and the tight status for this goods.
        assertEquals("3间", text(activity, R.id.info_text));
        assertEquals("紧张", text(activity, R.id.status_text));
        ((EditText) activity.findViewById(R.id.content_view)).setText("5");
        activity.findViewById(R.id.increase_view).performClick();
        // The plus button works from the typed value: 5 becomes 6.
        assertEquals("6", text(activity, R.id.content_view));

        submit(activity);
        // A successful submit also closes the screen.
        assertTrue(activity.isFinishing());
        assertEquals(6, stored("5002", date).get("stock").getAsInt());
        assertEquals("LESS", stored("5002", date).get("stockStatus").getAsString());
        // The 11th keeps its seed stock, so only the tapped day was written.
        assertEquals(3, stored("5002", monthDay(1, 11)).get("stock").getAsInt());

        // A new screen reloads from the server, so its cells show the stored values and not the
        // edited screen's state.
        activity = openRoomStatus("5002");
        nextMonth(activity);
        assertEquals("余6", text(cell(activity, date), R.id.tvStock));
        assertEquals("余3", text(cell(activity, monthDay(1, 11)), R.id.tvStock));
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void severalDaysOnTheCheckedWeekDaysGetTheNewStatusAndStock() {
        RoomStatusActivity activity = openRoomStatus("5001");
        nextMonth(activity);
        String first = monthDay(1, 1);
        String last = monthDay(1, 28);
        cell(activity, first).performClick();
        cell(activity, last).performClick();
        // Tapping the 1st and then the 28th selects every day between them, 28 in all. A range
        // shows the status and stock inputs, with every weekday box ticked.
        assertEquals(28, months(activity).getSelectedCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stock_count_input_layout).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.all_check_view)).isChecked());

        // Only Sundays: box 1, labelled as the calendar and the stand-in number days.
        assertEquals("周日", text(activity, R.id.check_view_1));
        assertEquals("周六", text(activity, R.id.check_view_7));
        ((CheckBox) activity.findViewById(R.id.check_view_1)).setChecked(true);
        assertFalse(((CheckBox) activity.findViewById(R.id.all_check_view)).isChecked());
        // The 1st to the 28th is exactly four weeks, so each weekday occurs four times: the Sunday
        // box alone leaves 4 days.
        assertEquals(4, months(activity).getSelectedDays().size());
        activity.findViewById(R.id.status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.full_text).performClick();
        assertEquals("满房", text(activity, R.id.status_text));
        ((EditText) activity.findViewById(R.id.content_view)).setText("7");
        submit(activity);
        // Days outside the ticked weekday keep the seed NORMAL status and stock 10, so the edit
        // touched only the Sundays.
        for (int i = 1; i <= 28; i++) {
            String date = monthDay(1, i);
            boolean sunday = weekDay(date) == Calendar.SUNDAY;
            assertEquals(date, sunday ? "FULL" : "NORMAL", stored("5001", date).get("stockStatus").getAsString());
            assertEquals(date, sunday ? 7 : 10, stored("5001", date).get("stock").getAsInt());
        }

        activity = openRoomStatus("5001");
        nextMonth(activity);
        // Any seven days in a row hold exactly one Sunday, so this checks both labels.
        for (int i = 1; i <= 7; i++) {
            String date = monthDay(1, i);
            assertEquals(weekDay(date) == Calendar.SUNDAY ? "满房" : "正常", text(cell(activity, date), R.id.tvStatus));
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void goodsWithoutStockEditOnlyTheStatusOfOneOrSeveralDays() {
        RoomStatusActivity activity = openRoomStatus("5004");
        nextMonth(activity);
        String date = monthDay(1, 5);
        // Goods 5004 has no stock, so its cells show no count, and the stock inputs are hidden for
        // it.
        assertEquals("", text(cell(activity, date), R.id.tvStock));
        cell(activity, date).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.stock_count_input_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stock_status_layout).getVisibility());
        activity.findViewById(R.id.status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tight_text).performClick();
        submit(activity);
        assertEquals("LESS", stored("5004", date).get("stockStatus").getAsString());
        // The status edit is stored with stock flag N, and the next day keeps NORMAL.
        assertEquals("N", stored("5004", date).get("stockFlag").getAsString());
        assertEquals("NORMAL", stored("5004", monthDay(1, 6)).get("stockStatus").getAsString());

        activity = openRoomStatus("5004");
        nextMonth(activity);
        cell(activity, monthDay(1, 10)).performClick();
        // Tapping the 10th and then the 12th selects three days; status_layout shows but the stock
        // input stays hidden.
        cell(activity, monthDay(1, 12)).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stock_count_input_layout).getVisibility());
        assertEquals("正常", text(activity, R.id.status_text));
        activity.findViewById(R.id.status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.full_text).performClick();
        submit(activity);
        // The 9th and the 13th bound the range and keep NORMAL, so only the 10th to the 12th were
        // changed.
        assertEquals("NORMAL", stored("5004", monthDay(1, 9)).get("stockStatus").getAsString());
        for (int i = 10; i <= 12; i++) {
            assertEquals("FULL", stored("5004", monthDay(1, i)).get("stockStatus").getAsString());
        }
        assertEquals("NORMAL", stored("5004", monthDay(1, 13)).get("stockStatus").getAsString());
    }

    @Test
    public void aRecreatedRoomStatusScreenHoldsOneCalendar() {
        Intent intent = openRoomStatus("5002").getIntent();
        // Reuses the intent of an opened screen. After recreate the fragment manager must hold a
        // single fragment, not one restored and one added again.
        RoomStatusActivity activity = Robolectric.buildActivity(RoomStatusActivity.class, intent).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void calendarIsBuiltFromThePriceListOnTheMainThread() {
        final Recorder view = new Recorder();
        // Drives the presenter directly with a Recorder, without a screen.
        new HotelTimePricePresenter(Host.app(), view).loadCalendar("5002", "2001");
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.months != null;
            }
        });
        // The list is built from a background answer but must reach the view on the main thread.
        assertSame(Looper.getMainLooper().getThread(), view.thread);
        // Today through the day before today two years on: 25 months, or 24 on the 1st.
        Calendar today = Calendar.getInstance();
        // The range runs from today to the day before today two years later. Mid-month that covers
        // part of this month, 23 full months and part of a 25th. On the 1st it ends on the last
        // day of a month, so it covers 24 months.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) == 1 ? 24 : 25, view.months.size());
        for (List<CalendarDay> month : view.months) {
            CalendarDay title = month.get(0);
            assertEquals(CalendarDay.TYPE_MONTH_TITLE, title.getType());
            assertTrue(title.getDate().endsWith("-01"));
            // weekDay counts Sunday as 1, so a month starting on Sunday has no blank cells and one
            // starting on Saturday has 6.
            int blanks = weekDay(title.getDate()) - 1;
            for (int i = 1; i <= blanks; i++) {
                assertEquals(CalendarDay.TYPE_EMPTY, month.get(i).getType());
            }
            CalendarDay first = month.get(blanks + 1);
            assertEquals(title.getDate(), first.getDate());
            assertEquals(weekDay(first.getDate()), first.getWeekday());
        }
        List<CalendarDay> current = view.months.get(0);
        // A month list is one title, then the blanks, then every day, so today sits at size minus
        // days-in-month plus day minus 1. For a 31-day month with 3 blanks (size 35) on the 10th:
        // 35 - 31 + 10 - 1 = 13, which is 1 + 3 + 9.
        int todayIndex = current.size() - today.getActualMaximum(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH) - 1;
        CalendarDay todayCell = current.get(todayIndex);
        assertEquals(day(0), todayCell.getDate());
        assertTrue(todayCell.enabled);
        assertEquals(3, todayCell.getPriceInfo().stock);
        assertEquals("LESS", todayCell.getPriceInfo().stockStatus);
        // Earlier days of the current month are disabled and carry no price; on the 1st there is
        // none to check.
        if (today.get(Calendar.DAY_OF_MONTH) > 1) {
            assertFalse(current.get(todayIndex - 1).enabled);
            assertNull(current.get(todayIndex - 1).getPriceInfo());
        }

        // A goods of another supplier: the stand-in's message is shown.
        final Recorder other = new Recorder();
        // Goods 5101 belongs to supplier 2002, so the load fails with the server's message and no
        // calendar is shown.
        new HotelTimePricePresenter(Host.app(), other).loadCalendar("5101", "2002");
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.error != null;
            }
        });
        assertEquals("商品不存在", other.error);
        assertNull(other.months);
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void daySelectionFollowsTheAnchorAndSkipsDaysWithoutPrices() {
        RoomStatusActivity activity = openRoomStatus("5002");
        nextMonth(activity);
        MonthAdapter months = months(activity);
        // A second tap on the only selected day clears it, and the submit bar hides.
        cell(activity, monthDay(1, 5)).performClick();
        assertEquals(1, months.getSelectedCount());
        cell(activity, monthDay(1, 5)).performClick();
        assertEquals(0, months.getSelectedCount());
        assertEquals(View.GONE, activity.findViewById(R.id.submit_view).getVisibility());

        cell(activity, monthDay(1, 5)).performClick();
        // A day before the anchor starts a new selection from that day, not a backward range.
        cell(activity, monthDay(1, 2)).performClick();
        assertEquals(1, months.getSelectedCount());
        assertEquals(monthDay(1, 2), months.getSelectedDays().get(0).getDate());
        cell(activity, monthDay(1, 8)).performClick();
        // From the 2nd through the 8th is 7 days; a range shows status_layout.
        assertEquals(7, months.getSelectedCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_layout).getVisibility());
        // A tap inside an existing range starts again from that day alone, and the range inputs
        // hide.
        cell(activity, monthDay(1, 3)).performClick();
        assertEquals(1, months.getSelectedCount());
        assertEquals(View.GONE, activity.findViewById(R.id.status_layout).getVisibility());

        cell(activity, monthDay(1, 20)).performClick();
        // From the 3rd through the 20th is 18 days.
        assertEquals(18, months.getSelectedCount());
        // A tap on the last tapped day of a range leaves that day alone selected.
        cell(activity, monthDay(1, 20)).performClick();
        assertEquals(1, months.getSelectedCount());
        // From the 20th of next month to the 3rd of the month after: every day in between.
        nextMonth(activity);
        cell(activity, monthDay(2, 3)).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // A range across two pages counts the rest of next month plus three days: a 30-day month
        // gives 30 - 20 + 1 + 3 = 14.
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH) - 20 + 1 + 3, months.getSelectedDays().size());
        // A later day of the last tapped month then starts afresh, the earlier month's days too.
        cell(activity, monthDay(2, 5)).performClick();
        assertEquals(1, months.getSelectedCount());

        // Yesterday and earlier can't be picked.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) > 1) {
            activity = openRoomStatus("5002");
            cell(activity, day(-1)).performClick();
            assertEquals(0, months(activity).getSelectedCount());
        }
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void stockInputThatIsNotANumberIsRefused() {
        RoomStatusActivity activity = openRoomStatus("5002");
        nextMonth(activity);
        String date = monthDay(1, 15);
        cell(activity, date).performClick();
        EditText stock = (EditText) activity.findViewById(R.id.content_view);
        View decrease = activity.findViewById(R.id.decrease_view);
        stock.setText("abc");
        // Input that isn't a number is dropped, so the field stays empty and minus is disabled.
        assertEquals("", stock.getText().toString());
        assertFalse(decrease.isEnabled());
        decrease.performClick();
        assertEquals("", stock.getText().toString());
        stock.setText("1");
        assertTrue(decrease.isEnabled());
        decrease.performClick();
        // Minus stops at 0 and then disables itself, so the stock can't go negative through the
        // button.
        assertEquals("0", stock.getText().toString());
        assertFalse(decrease.isEnabled());
        stock.setText("");
        // Neither stock nor status changed: nothing is set on the day.
        submit(activity);
        assertEquals(3, stored("5002", date).get("stock").getAsInt());
        assertEquals("LESS", stored("5002", date).get("stockStatus").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** The room-status view side, recording what the presenter hands it. */
    private static class Recorder implements RoomStatusView {
        List<List<CalendarDay>> months;
        Thread thread;
        String error;

        @Override
        public void showCalendar(List<List<CalendarDay>> months) {
            // The calling thread is recorded so the test can check the list arrived on the main
            // thread.
            this.thread = Thread.currentThread();
            this.months = months;
        }

        @Override
        public void showToast(String msg) {
        }

        @Override
        public void showLoadError(String msg) {
            error = msg;
        }

        @Override
        public void showMessageAndExit(String msg) {
        }
    }

    private static RecyclerView productGrid(MainActivity main) {
        // The tab switch commits its fragment through the looper, so the idle must run before the
        // fragment can be found by tag.
        main.findViewById(R.id.product_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("productFragment").getView()
                .findViewById(R.id.product_item_list);
    }

    /** A finger's tap at the middle of the view, as the screen gets it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are used because the event goes to the root view, which hit-tests
        // from there.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, so the touch reads as a tap; the idle then runs any
        // click work that was posted.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lay the row out, so its view holder exists; a row that isn't bound
        // would make this throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForCount(final RecyclerView list, final int count) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring children as well as the item count waits for layout too, so row()
                // finds bound holders right away.
                return list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
            }
        });
    }

    private static void waitForShown(final View view) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches the whole window through the decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void submit(final RoomStatusActivity activity) {
        assertEquals("提交成功", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.submit_view).performClick();
            }
        }));
    }

    private static String format(Calendar calendar) {
        // Dates use the yyyy-MM-dd form that the calendar and the server's store key on.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return format(calendar);
    }

    /** The month title of a date, as the calendar shows it. */
    private static String title(String date) {
        // Keeps the month's leading zero: a date in month 03 gives 03月.
        return date.substring(0, 4) + "年" + date.substring(5, 7) + "月";
    }

    /** The given day of the month that is months after this one. */
    private static String monthDay(int months, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Moving to the 1st before adding months makes the result independent of today's day. The
        // lenient Calendar rolls a day past the month's end into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return format(calendar);
    }

    private static int weekDay(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
        // Sunday is 1 and Saturday 7; a date that won't parse fails the test.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static JsonObject stored(String goodsId, String date) {
        // Reads the record the server holds for the goods on that date, so edits are checked where
        // they were stored.
        return BackendServer.store().hotelPrice(goodsId, date);
    }

    /** Opens the room status of a goods of product 3001..3003 as HotelGoodsListActivity does, and waits for the calendar. */
    private static RoomStatusActivity openRoomStatus(String goodsId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("supplierId", "2001");
        bundle.putString("payTarget", "PREPAID");
        bundle.putString("bu", "LOCAL_BU");
        bundle.putString("categoryId", "1");
        bundle.putString("productId", "3001");
        bundle.putString("auditStatus", "AUDITPASS");
        final RoomStatusActivity activity = Robolectric.buildActivity(RoomStatusActivity.class,
                new Intent(Host.app(), RoomStatusActivity.class).putExtra("bundle", bundle)).setup().get();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the month pages and for today's cell to be bound and shown, so callers
                // can find cells right after it returns.
                return months(activity).getCount() > 0 && findCell(activity, day(0)) != null;
            }
        });
        return activity;
    }

    private static MonthAdapter months(RoomStatusActivity activity) {
        return (MonthAdapter) ((ViewPager) activity.findViewById(R.id.month_pager)).getAdapter();
    }

    private static void nextMonth(RoomStatusActivity activity) {
        // The page index is checked after the click, so a disabled next arrow fails here instead
        // of in a later cell lookup.
        int page = ((ViewPager) activity.findViewById(R.id.month_pager)).getCurrentItem();
        activity.findViewById(R.id.next_arrow_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page + 1, ((ViewPager) activity.findViewById(R.id.month_pager)).getCurrentItem());
    }

    /** The shown day cell of a date, from the month pages the pager holds. */
    private static View findCell(RoomStatusActivity activity, String date) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.month_pager);
        // Only the pages the pager currently holds are searched, so a date on a page it hasn't
        // built yet is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i).findViewById(R.id.calendar_view_recycler);
            CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
                CalendarDay day = adapter.getDay(p);
                // Title and blank cells are skipped, so only a real day with that date matches.
                if (day.getType() == CalendarDay.TYPE_DAY && day.getDate().equals(date)) {
                    RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(p);
                    // A cell on a page that is held but not shown, or not yet bound, gives null,
                    // so a neighbouring page's view is never returned.
                    return holder == null || !grid.isShown() ? null : holder.itemView;
                }
            }
        }
        return null;
    }

    private static View cell(RoomStatusActivity activity, String date) {
        // Idling first lets any pending page change or rebind finish before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = findCell(activity, date);
        assertNotNull("no cell shown for " + date, cell);
        return cell;
    }
}
