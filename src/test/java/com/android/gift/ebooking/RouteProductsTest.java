/*
 * Robolectric tests of the route product screens against BackendServer's store. They cover the
 * product list reached from MainActivity's product tab, the month calendar of a product's groups,
 * and the GroupStatusActivity day editor with its price, time, cancel-strategy and stock dialogs.
 * They also cover the audit log and audit detail screens. Each test logs in the route user in
 * setUp, drives the screens by clicks, search-key presses and pager swipes, and checks both the
 * views and what the store received. Loads are awaited by settle when a loading dialog shows, and
 * by Host.idleUntil or awaitEquals when none does. Prices show in yuan on screen and travel in
 * fen.
 */
package com.android.gift.ebooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gift.ebooking.activity.AuditDetailActivity;
import com.android.gift.ebooking.activity.AuditLoggingActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.product.route.bean.EBKRouteTimePriceVO;
import com.android.gift.ebooking.product.route.bean.RouteGroupMonthBean;
import com.android.gift.ebooking.product.route.adapter.AuditLoggingAdapter;
import com.android.gift.ebooking.product.route.adapter.RouteProductAdapter;
import com.android.gift.ebooking.product.route.ui.GroupStatusActivity;
import com.android.gift.ebooking.product.route.ui.RouteGroupActivity;
import com.android.gift.ebooking.product.route.ui.RouteProductListActivity;
import com.android.gift.ebooking.product.route.view.calendar.CalendarAdapter;
import com.android.gift.ebooking.product.route.view.calendar.CalendarDay;
import com.android.gift.ebooking.product.route.view.calendar.CalendarUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.SearchView2;
import com.android.gift.ebooking.view.pickview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Route products, their group calendars and day editor, and the price-change audits,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteProductsTest {
    /**
     * Builds the yyyy-MM-dd day keys that CalendarDay.getDate and the store's routePrice lookup
     * are matched against. Strings in this form also sort in date order.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void setUp() {
        Host.start();
        // Runs before every test, so each screen below opens under this route login.
        Host.login("route", "1004", "EBK1004", false, "41", "40");
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs action, then waits until the loading dialog it shows has gone. */
    private static void load(Runnable action) {
        // The action must open a loading dialog; settle then waits on the latest one.
        action.run();
        settle();
    }

    /** Starts an activity with the intent its caller built and waits for its first load. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() {
        // Takes the latest dialog at the moment of the call. If the action showed none, this is
        // null or an older dialog that may already be closed, so callers must trigger a dialog
        // first.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        // A final idle runs whatever was posted when the dialog closed, so the screen is filled
        // before the caller asserts.
        idle();
    }

    /** Waits until actual gives expected (a search sends its request without a loading dialog). */
    private static void awaitEquals(final Object expected, final Callable<?> actual) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // expected is never null here, and its equals decides the match, so lists are
                // compared element by element.
                return expected.equals(actual.call());
            }
        });
    }

    /** Types a term in a screen's search bar and sends it with the keyboard's search key. */
    private static void search(Activity activity, int searchBar, String term) {
        EditText input = ((SearchView2) activity.findViewById(searchBar)).getEditText();
        input.setText(term);
        // IME_ACTION_SEARCH plays the keyboard's search key on the field of SearchView2; the
        // screen then sends the query without a loading dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Runnable click(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                // performClick returns false when no click listener is set, so a view that ignores
                // the click fails the test here.
                assertTrue(view.performClick());
            }
        };
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row view of a list position, scrolled into place. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out; findViewHolderForAdapterPosition only finds
        // laid-out rows. Scrolling to a page's last row is also how the tests reach the list's end
        // and set off a load-more.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String day(int monthOffset, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Moving to the 1st before adding months keeps the month right. From a 31st, adding one
        // month would clamp to the last day of a shorter month. With the day set first, day(1, 1)
        // is always the 1st of next month and day(1, 2) the 2nd.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return DAY.format(calendar.getTime());
    }

    private static String today() {
        return DAY.format(Calendar.getInstance().getTime());
    }

    private static void pick(AdapterView<?> list, int position) {
        // Passes a null row view and uses the position as the id. The idle then runs whatever the
        // item listener posts.
        list.performItemClick(null, position, position);
        idle();
    }

    private static void offline() {
        // With no active network, the app's requests take their no-connection path.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The stand-in's stored price checks (live: changes show in later answers). */
    private static List<JsonObject> storedChecks() {
        // Reads the private priceChecks list by reflection so that a test can remove or change
        // stored checks in place before a screen asks for them.
        return ReflectionHelpers.getField(BackendServer.store(), "priceChecks");
    }

    // ---------------------------------------------------------------- route product list

    private static PullToRefreshRecyclerView productList(Activity activity) {
        return (PullToRefreshRecyclerView) activity.findViewById(R.id.prv_listView);
    }

    /** The product ids the route list shows, in order. */
    private static List<String> productIds(Activity activity) {
        // getRefreshableView is the RecyclerView inside the pull-to-refresh wrapper; its adapter
        // holds every page loaded so far.
        RouteProductAdapter adapter = (RouteProductAdapter) productList(activity).getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).productId);
        }
        return ids;
    }

    /** Opens the route list as ProductFragment does for a product type (grid position 1-5). */
    private static RouteProductListActivity openRouteList(int gridPosition) {
        // Opens MainActivity, switches to the product tab and taps a type in the grid. The intent
        // that tap started is then handed to start, so the list is built exactly as the app builds
        // it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.product_btn).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.product_item_list);
        row(grid, gridPosition).performClick();
        return start(RouteProductListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void productTabOpensRouteListWhichPagesSearchesSwitchesTypeAndOpensGroups() {
        final RouteProductListActivity activity = openRouteList(1);
        assertEquals("跟团游", text(activity, R.id.view_action_bar_title));
        // A full first page is ten products, ending with 7015.
        assertEquals(Arrays.asList("7001", "7002", "7003", "7004", "7005", "7006", "7007", "7008", "7009", "7015"),
                productIds(activity));
        View first = row(productList(activity).getRefreshableView(), 0);
        assertEquals("产品编号：7001", text(first, R.id.product_id));
        assertEquals("示例古城三日游", text(first, R.id.product_name));

        // Reaching the end of a full page loads the next one.
        Callable<List<String>> shown = new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return productIds(activity);
            }
        };
        // Scrolling to row 9, the last of the first page, sets off the load-more. The second page
        // adds only 7016, and since no dialog shows, awaitEquals polls for it.
        row(productList(activity).getRefreshableView(), 9);
        awaitEquals(Arrays.asList("7001", "7002", "7003", "7004", "7005", "7006", "7007", "7008", "7009", "7015", "7016"), shown);

        // Search by product number.
        search(activity, R.id.sv_search, "7003");
        awaitEquals(Collections.singletonList("7003"), shown);

        // Another route type from the title's popup clears the search.
        activity.findViewById(R.id.view_action_bar_title).performClick();
        // The route-type grid lives in the popup window the title opened. Host.app() is cast
        // because shadowOf needs an Application.
        final AdapterView<?> types = shadowOf((android.app.Application) Host.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_grid_view);
        // Changing the type reloads with a loading dialog, so load waits for it.
        load(new Runnable() {
            @Override
            public void run() {
                pick(types, 1);
            }
        });
        assertEquals("当地游", text(activity, R.id.view_action_bar_title));
        assertEquals(Arrays.asList("7010", "7011"), productIds(activity));

        row(productList(activity).getRefreshableView(), 0).performClick();
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteGroupActivity.class.getName(), group.getComponent().getClassName());
        // These bundle keys and values are the ones openGroups rebuilds for tests that skip the
        // list.
        Bundle bundle = group.getBundleExtra("bundle");
        assertEquals("16", bundle.getString("categoryId"));
        assertEquals("7010", bundle.getString("productId"));
        assertEquals("示例城市一日游", bundle.getString("productName"));
        assertEquals("LOCAL_BU", bundle.getString("bu"));
    }

    @Test
    public void filterCheckBoxesSendTheirOwnFlagsAndClosedProductsStayShut() {
        final RouteProductListActivity activity = openRouteList(1);
        // 只看可售: 7008 is valid but not on sale, 7009 neither.
        load(click(activity.findViewById(R.id.ctv_saleCheck)));
        assertFalse(productIds(activity).contains("7008"));
        assertFalse(productIds(activity).contains("7009"));
        assertTrue(productIds(activity).contains("7016"));

        // 只看有效 alone keeps the valid product that is off sale.
        load(click(activity.findViewById(R.id.ctv_saleCheck)));
        load(click(activity.findViewById(R.id.ctv_validCheck)));
        assertTrue(productIds(activity).contains("7008"));
        assertFalse(productIds(activity).contains("7009"));

        // Clearing the valid filter too brings 7008 and 7009 back into the list, so their rows can
        // be tapped.
        load(click(activity.findViewById(R.id.ctv_validCheck)));
        final RecyclerView list = productList(activity).getRefreshableView();
        // Each row is found by its product id's index. Tapping it gives a toast, and no activity
        // is started for either product.
        assertEquals("产品不可售，暂时无法维护团期", Host.nextToast(click(row(list, productIds(activity).indexOf("7008")))));
        assertEquals("产品无效，暂时无法维护团期", Host.nextToast(click(row(list, productIds(activity).indexOf("7009")))));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoadMoreThatFailsOfflineIsEnded() {
        RouteProductListActivity activity = openRouteList(1);
        offline();
        // The first page was loaded online; only the load-more at row 9 fails.
        row(productList(activity).getRefreshableView(), 9);
        assertEquals("未连接到网络，请检查网络设置", text(activity, R.id.view_loading_error_text));
        // The failed load-more must end the pull state rather than leave the list refreshing.
        assertFalse(productList(activity).isRefreshing());
    }

    // ---------------------------------------------------------------- group calendar and editor

    /** Opens a product's group calendar as the route list does, and waits for its first month. */
    private static RouteGroupActivity openGroups(String channel, String productId, String productName, String bu) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", channel);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("bu", bu);
        // The bundle keys match those RouteProductListActivity puts in the intent, so the calendar
        // loads the same product.
        return start(RouteGroupActivity.class, new Intent(Host.app(), RouteGroupActivity.class).putExtra("bundle", bundle));
    }

    /** The month grid holding a day (yyyy-MM-dd) among the pager's pages. */
    private static RecyclerView monthGrid(RouteGroupActivity activity, String day) {
        ViewPager pager = activity.findViewById(R.id.vp_pages);
        // Only the pages the ViewPager has created are its children, so a day on a month not yet
        // built ends in the AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = pager.getChildAt(i).findViewById(R.id.recycler_view_day);
            if (cellPosition(grid, day) >= 0) {
                return grid;
            }
        }
        throw new AssertionError("no page shows " + day);
    }

    private static int cellPosition(RecyclerView grid, String day) {
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Returns -1 when no cell carries the date, and monthGrid relies on that.
            if (day.equals(adapter.getItem(i).getDate())) {
                return i;
            }
        }
        return -1;
    }

    private static View cell(RouteGroupActivity activity, String day) {
        RecyclerView grid = monthGrid(activity, day);
        return row(grid, cellPosition(grid, day));
    }

    /** Taps a day in the calendar and returns the editor intent it starts for result 4369. */
    private static Intent tapDay(RouteGroupActivity activity, String day) {
        cell(activity, day).findViewById(R.id.day_click_area).performClick();
        // getNextStartedActivityForResult removes the intent from the queue, so each tap's editor
        // intent can be read only once.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4369, started.requestCode);
        return started.intent;
    }

    /** A dialog the day editor opened, by its tag. */
    private static View editorDialog(AppCompatActivity editor, String tag) {
        // The idle lets the pending fragment transaction commit. Fragment 0 is the editor's form,
        // whose child fragment manager holds each dialog under its tag.
        idle();
        Fragment fragment = editor.getSupportFragmentManager().getFragments().get(0);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /** Sets the adult prices (yuan) in the price dialog and confirms it. */
    private static void setAdultPrices(AppCompatActivity editor, String tag, String price, String settlement) {
        View dialog = editorDialog(editor, tag);
        ((EditText) dialog.findViewById(R.id.adult_price)).setText(price);
        ((EditText) dialog.findViewById(R.id.adult_settlement_price)).setText(settlement);
        // Confirming writes the typed prices into the form, unless a low-margin message intervenes
        // first.
        dialog.findViewById(R.id.confirm).performClick();
        idle();
    }

    private static void save(GroupStatusActivity editor) {
        // A save succeeds only if it shows the toast, finishes the editor and sets RESULT_OK. The
        // result intent is read afterwards by tests that pass it back to the calendar.
        assertEquals("保存成功", Host.nextToast(click(editor.findViewById(R.id.gs_submit))));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    private static JsonObject lastCheck() {
        // Returns the newest check, the one the last save added; the list must not be empty.
        List<JsonObject> checks = BackendServer.store().priceChecks();
        return checks.get(checks.size() - 1);
    }

    @Test
    public void groupCalendarShowsTheMonthsGroupsAndOpensADay() {
        RouteGroupActivity activity = openGroups("15", "7001", "示例古城三日游", "DESTINATION_BU");
        // The label is year and month from the 1st of the current month, as yyyy年MM月.
        assertEquals(day(0, 1).substring(0, 4) + "年" + day(0, 1).substring(5, 7) + "月", text(activity, R.id.month_label));
        View today = cell(activity, today());
        // Today's cell shows the 20 in stock for 7001 and the 标 mark.
        assertEquals("余20", text(today, R.id.text_desc));
        assertEquals("标", text(today, R.id.text_route_name));
        // Guarded because when today is the 1st, that cell holds today's group and would open the
        // editor instead of showing the toast.
        if (!today().equals(day(0, 1))) {
            assertEquals("该日无团期", Host.nextToast(click(cell(activity, day(0, 1)).findViewById(R.id.day_click_area))));
        }

        // Swiping to the next month loads the whole month, from its first day.
        final ViewPager pager = activity.findViewById(R.id.vp_pages);
        // Swiping to page 1 loads the next month behind a loading dialog, so load waits for it.
        load(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(1);
            }
        });
        assertEquals(day(1, 1).substring(0, 4) + "年" + day(1, 1).substring(5, 7) + "月", text(activity, R.id.month_label));
        assertEquals("余20", text(cell(activity, day(1, 1)), R.id.text_desc));

        Bundle bundle = tapDay(activity, today()).getBundleExtra("bundle");
        assertEquals(today(), bundle.getString("spec_date"));
        // specDate carries the day plus a midnight time.
        assertEquals(today() + " 00:00:00", ((EBKRouteTimePriceVO) bundle.getSerializable("data")).specDate);
        assertEquals("15", bundle.getString("categoryId"));
        assertEquals("7001", bundle.getString("productId"));
        // week holds Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), bundle.getInt("week"));
    }

    @Test
    public void dayEditorShowsTheDayEditsItSavesAndPatchesTheCalendar() {
        RouteGroupActivity groups = openGroups("15", "7003", "示例海岛五日游", "DESTINATION_BU");
        Intent opened = tapDay(groups, today());
        GroupStatusActivity editor = start(GroupStatusActivity.class, opened);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(Calendar.getInstance().getTime()),
                text(editor, R.id.view_action_bar_title));
        assertEquals("产品编号：7003", text(editor, R.id.gs_product_id));
        assertEquals("团期状态（标准团）", text(editor, R.id.gs_group_status));
        // The store's fen values are shown in yuan, with no decimals when the amount is whole.
        assertEquals("¥1599", text(editor, R.id.gs_adult_price));
        assertEquals("¥1399", text(editor, R.id.gs_adult_settlement));
        assertEquals("¥799", text(editor, R.id.gs_child_price));
        assertEquals("¥699", text(editor, R.id.gs_child_settlement));
        assertEquals("¥300", text(editor, R.id.gs_gap_price));
        assertEquals("¥250", text(editor, R.id.gs_gap_settlement));
        assertEquals("切位库存", text(editor, R.id.gs_stock_type));
        assertEquals("20", text(editor, R.id.gs_stock_input));
        assertEquals("1天00点00分", text(editor, R.id.gs_ahead_book_time));
        assertEquals("人工退改", text(editor, R.id.gs_cancel_strategy));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gs_price_setting).getVisibility());

        editor.findViewById(R.id.gs_price_setting).performClick();
        setAdultPrices(editor, "price", "1699", "1499");
        assertEquals("¥1699", text(editor, R.id.gs_adult_price));
        // Two plus clicks take the loaded stock of 20 to 22.
        editor.findViewById(R.id.gs_stock_plus).performClick();
        editor.findViewById(R.id.gs_stock_plus).performClick();
        editor.findViewById(R.id.gs_ahead_book_time).performClick();
        View time = editorDialog(editor, "time");
        ((WheelView) time.findViewById(R.id.list_day)).setCurrentItem(2);
        time.findViewById(R.id.confirm).performClick();
        editor.findViewById(R.id.gs_cancel_strategy).performClick();
        // Item 0 of the cancel-strategy list is 不退不改.
        pick((AdapterView<?>) editorDialog(editor, "goBack").findViewById(R.id.listView), 0);
        assertEquals("2天00点00分", text(editor, R.id.gs_ahead_book_time));
        assertEquals("不退不改", text(editor, R.id.gs_cancel_strategy));
        save(editor);

        JsonObject stored = BackendServer.store().routePrice("7003", today());
        // 22 comes from the two plus clicks. 2880 is the two-day advance booking time: the
        // untouched 1天 is stored as 1440, that is 24 × 60 per day. UNRETREATANDCHANGE is the
        // stored form of 不退不改.
        assertEquals(22, stored.get("stock").getAsInt());
        assertEquals(2880, stored.get("aheadBookTime").getAsLong());
        assertEquals("UNRETREATANDCHANGE", stored.get("cancelStrategy").getAsString());
        // The price waits for its audit.
        assertEquals("159900", stored.get("auditPrice").getAsString());
        // The new prices go to a price check that is still in PROCESS, in fen: 1699 yuan becomes
        // 169900 and 1499 becomes 149900.
        JsonObject check = lastCheck();
        assertEquals("PROCESS", check.get("checkStatus").getAsString());
        JsonObject change = check.getAsJsonArray("appVOList").get(0).getAsJsonObject();
        assertEquals("AUDIT", change.get("priceType").getAsString());
        assertEquals(169900, change.get("price").getAsLong());
        assertEquals(149900, change.get("settlementPrice").getAsLong());

        // Hands the editor's result to the calendar the way a returning activity would; the
        // calendar then updates today's cell from it.
        shadowOf(groups).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals("余22", text(cell(groups, today()), R.id.text_desc));

        GroupStatusActivity again = start(GroupStatusActivity.class, tapDay(groups, today()));
        // Reopening shows the prices waiting for audit, marked 待审, and the saved stock.
        assertEquals("¥1699 (待审)", text(again, R.id.gs_adult_price));
        assertEquals("¥1499 (待审)", text(again, R.id.gs_adult_settlement));
        assertEquals("22", text(again, R.id.gs_stock_input));
    }

    @Test
    public void pricesShowInYuanAndTravelInFen() {
        GroupStatusActivity editor = start(GroupStatusActivity.class, tapDay(openGroups("15", "7002", "示例山水两日游", "DESTINATION_BU"), today()));
        assertEquals("¥899", text(editor, R.id.gs_adult_price));
        assertEquals("¥799", text(editor, R.id.gs_adult_settlement));
        // 7002 has its child prices off sale, so they show 禁售, and its stock type is 现询库存.
        assertEquals("禁售", text(editor, R.id.gs_child_price));
        assertEquals("禁售", text(editor, R.id.gs_child_settlement));
        assertEquals("现询库存", text(editor, R.id.gs_stock_type));

        editor.findViewById(R.id.gs_price_setting).performClick();
        // The child price field in the dialog is disabled because the child price is off sale.
        assertFalse(editorDialog(editor, "price").findViewById(R.id.child_price).isEnabled());
        // Decimal yuan are converted exactly: 123.45 becomes 12345 fen and 100.5 becomes 10050.
        setAdultPrices(editor, "price", "123.45", "100.5");
        assertEquals("¥123.45", text(editor, R.id.gs_adult_price));
        save(editor);
        JsonObject check = lastCheck();
        // Only the adult prices changed, so the check holds a single entry; its old price of 899
        // yuan is 89900 fen.
        assertEquals(1, check.getAsJsonArray("appVOList").size());
        JsonObject change = check.getAsJsonArray("appVOList").get(0).getAsJsonObject();
        assertEquals(89900, change.get("oldPrice").getAsLong());
        assertEquals(12345, change.get("price").getAsLong());
        assertEquals(10050, change.get("settlementPrice").getAsLong());

        editor = start(GroupStatusActivity.class, tapDay(openGroups("15", "7002", "示例山水两日游", "DESTINATION_BU"), today()));
        assertEquals("¥123.45 (待审)", text(editor, R.id.gs_adult_price));
        assertEquals("¥100.5 (待审)", text(editor, R.id.gs_adult_settlement));

        // A change without an old price reads only its new one.
        AuditDetailActivity detail = openDetail(new Intent(Host.app(), AuditDetailActivity.class).putExtra("ckId", "8004"));
        View row = ((ViewGroup) detail.findViewById(R.id.ll_price_change_container)).getChildAt(0);
        assertEquals("房差销售价", text(row, R.id.tv_sale_price_title));
        assertEquals("变更为300", text(row, R.id.tv_sale_price));
        assertEquals("变更为250", text(row, R.id.tv_shou_price));
    }

    @Test
    public void aRecreatedEditorHoldsOneFormAndItsPriceDialogStillCloses() {
        ActivityController<GroupStatusActivity> controller = Robolectric.buildActivity(GroupStatusActivity.class,
                tapDay(openGroups("15", "7002", "示例山水两日游", "DESTINATION_BU"), today())).setup();
        controller.get().findViewById(R.id.gs_price_setting).performClick();
        idle();
        GroupStatusActivity editor = controller.recreate().get();
        // Recreation must restore the one form fragment rather than add a second one beside it.
        assertEquals(1, editor.getSupportFragmentManager().getFragments().size());
        editorDialog(editor, "price").findViewById(R.id.confirm).performClick();
        idle();
        // The restored dialog still belongs to the form, and confirming it removes it from the
        // form's child fragments.
        assertNull(editor.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("price"));
    }

    @Test
    public void stockStaysWithinBounds() {
        GroupStatusActivity editor = start(GroupStatusActivity.class, tapDay(openGroups("15", "7003", "示例海岛五日游", "DESTINATION_BU"), today()));
        EditText input = editor.findViewById(R.id.gs_stock_input);
        View minus = editor.findViewById(R.id.gs_stock_minus);
        View plus = editor.findViewById(R.id.gs_stock_plus);
        input.setText("1");
        // From 1, minus gives 0 and then disables itself; a further click leaves 0 unchanged.
        minus.performClick();
        assertEquals("0", input.getText().toString());
        assertFalse(minus.isEnabled());
        minus.performClick();
        assertEquals("0", input.getText().toString());

        // Text that is no int is cleared and counts as 0.
        input.setText("abc");
        assertEquals("", input.getText().toString());
        assertFalse(minus.isEnabled());
        plus.performClick();
        assertEquals("1", input.getText().toString());
        // An emptied field falls back to the loaded stock.
        input.setText("");
        plus.performClick();
        // 21 is the loaded stock of 20 plus one.
        assertEquals("21", input.getText().toString());
    }

    @Test
    public void monthsArePaddedToWholeWeeksWithPastDaysShutAndBindTheirOwnDays() {
        Calendar january = Calendar.getInstance();
        // clear() drops the time fields, so the Calendar holds only the date set next.
        january.clear();
        january.set(2026, Calendar.JANUARY, 20);
        List<CalendarDay> days = CalendarUtils.buildCalendarDays(january);
        // 1 January 2026 is a Thursday and the 31st a Saturday.
        assertEquals(35, days.size());
        assertEquals(CalendarDay.TYPE_EMPTY, days.get(3).getType());
        assertEquals("2026-01-01", days.get(4).getDate());
        assertEquals(Calendar.THURSDAY, days.get(4).getDayOfWeek());
        assertEquals("2026-01-31", days.get(34).getDate());
        // Past days are built disabled, and this date lies before the day the test runs.
        assertFalse(days.get(4).enabled);
        // buildCalendarDays moves the Calendar it is given to the 1st of its month.
        assertEquals(1, january.get(Calendar.DAY_OF_MONTH));
        Calendar march = Calendar.getInstance();
        march.clear();
        march.set(2026, Calendar.MARCH, 1);
        days = CalendarUtils.buildCalendarDays(march);
        // A Sunday start needs no blanks; Tuesday the 31st is followed by four.
        assertEquals("2026-03-01", days.get(0).getDate());
        assertEquals(35, days.size());
        // With no leading blanks, days 1 to 31 fill indexes 0 to 30, and four blanks from index 31
        // round the count up to 35.
        assertEquals(CalendarDay.TYPE_EMPTY, days.get(31).getType());

        days = CalendarUtils.buildCalendarDays(Calendar.getInstance());
        for (CalendarDay day : days) {
            if (day.getType() == CalendarDay.TYPE_DATE) {
                // Compared as strings, which yyyy-MM-dd allows: a day is enabled exactly when it
                // is today or later. The date serves as the failure message.
                assertEquals(day.getDate(), day.getDate().compareTo(today()) >= 0, day.enabled);
            }
        }

        Calendar first = Calendar.getInstance();
        CalendarUtils.setToFirstDayOfMonth(first);
        // Offset 1 from the first of this month makes this next month's bean, so getMonth gives
        // next month as yyyy-MM.
        RouteGroupMonthBean month = new RouteGroupMonthBean(Host.app(), first, 1, true);
        assertEquals(day(1, 1).substring(0, 7), month.getMonth());
        EBKRouteTimePriceVO inMonth = new EBKRouteTimePriceVO();
        inMonth.specDate = day(1, 2) + " 00:00:00";
        EBKRouteTimePriceVO otherMonth = new EBKRouteTimePriceVO();
        otherMonth.specDate = day(2, 2) + " 00:00:00";
        EBKRouteTimePriceVO tooShort = new EBKRouteTimePriceVO();
        // Cut to nine characters, this date stops short of its day.
        tooShort.specDate = day(1, 3).substring(0, 9);
        month.bindData(Arrays.asList(inMonth, otherMonth, tooShort));
        assertTrue(month.hasLoadData);
        CalendarAdapter adapter = month.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CalendarDay day = adapter.getItem(i);
            // assertSame checks identity: only the 2nd of next month carries inMonth. The entry
            // from another month and the cut-short date bind to no cell.
            assertSame(day.getDate(), day.getDate().equals(day(1, 2)) ? inMonth : null, day.getPriceInfo());
        }
    }

    @Test
    public void saveSendsOnlyTheChangedParts() {
        // The count taken before the save lets the test prove that no price check was added.
        int checks = BackendServer.store().priceChecks().size();
        GroupStatusActivity editor = start(GroupStatusActivity.class, tapDay(openGroups("15", "7003", "示例海岛五日游", "DESTINATION_BU"), today()));
        editor.findViewById(R.id.gs_stock_type).performClick();
        // Item 1 of the stock-type list is 现询, and it hides the stock row.
        pick((AdapterView<?>) editorDialog(editor, "stock").findViewById(R.id.listView), 1);
        assertEquals("现询", text(editor, R.id.gs_stock_type));
        assertEquals(View.GONE, editor.findViewById(R.id.gs_stock_row_1).getVisibility());
        // Off sale: the editing controls go and the labels say so.
        editor.findViewById(R.id.gs_onsale_check).performClick();
        assertEquals("成人 (禁售)", text(editor, R.id.gs_adult_label));
        assertEquals(View.GONE, editor.findViewById(R.id.gs_price_setting).getVisibility());
        save(editor);

        JsonObject stored = BackendServer.store().routePrice("7003", today());
        // The on-sale flag and stock type change, while stock, advance booking time, cancel
        // strategy and auditPrice keep their loaded values. With prices untouched, no price check
        // is added.
        assertEquals("N", stored.get("onsaleFlag").getAsString());
        assertEquals("INQUIRE_NO_STOCK", stored.get("stockType").getAsString());
        assertEquals(20, stored.get("stock").getAsInt());
        assertEquals(1440, stored.get("aheadBookTime").getAsLong());
        assertEquals("MANUALCHANGE", stored.get("cancelStrategy").getAsString());
        assertEquals("159900", stored.get("auditPrice").getAsString());
        assertEquals(checks, BackendServer.store().priceChecks().size());
    }

    @Test
    public void lowMarginPricesAreAppliedOnlyOnceConfirmed() {
        // LoginActivity stores this flag from the route user's login.
        PreferenceUtils.putBoolean(Host.app(), "containName", true);
        GroupStatusActivity editor = start(GroupStatusActivity.class, tapDay(openGroups("15", "7003", "示例海岛五日游", "DESTINATION_BU"), today()));
        editor.findViewById(R.id.gs_price_setting).performClick();
        // 1000 against a settlement of 980 is a 20 yuan gap, about 2%. The editor therefore shows
        // a confirmation message and keeps the old prices in the form until it is answered.
        setAdultPrices(editor, "price", "1000", "980");
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("成人价毛利低于5%，儿童价、单房差毛利为负值，将在产品经理审核后生效。", text(message.getWindow().getDecorView(), R.id.message));
        assertEquals("¥1599", text(editor, R.id.gs_adult_price));

        // Cancelling reopens the price dialog with the prices shown before.
        message.findViewById(R.id.cancel).performClick();
        // The reopened dialog has its own tag, price2, and is filled with the form's current adult
        // price.
        assertEquals("¥1599", ((EditText) editorDialog(editor, "price2").findViewById(R.id.adult_price)).getText().toString());
        setAdultPrices(editor, "price2", "1000", "980");
        // Confirming the message is what finally writes the prices into the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals("¥1000", text(editor, R.id.gs_adult_price));
        save(editor);
        Bundle result = shadowOf(editor).getResultIntent().getBundleExtra("bundle");
        // The low-margin case sets auitPriceHasFlag in the data passed back to the calendar.
        assertTrue(((EBKRouteTimePriceVO) result.getSerializable("data")).auitPriceHasFlag);
        JsonObject change = lastCheck().getAsJsonArray("appVOList").get(0).getAsJsonObject();
        // The confirmed prices reach the check in fen: 1000 yuan is 100000 and 980 is 98000.
        assertEquals(100000, change.get("price").getAsLong());
        assertEquals(98000, change.get("settlementPrice").getAsLong());
    }

    // ---------------------------------------------------------------- audits

    private static RecyclerView auditList(Activity activity) {
        // The RecyclerView inside the pull-to-refresh wrapper.
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.rv_list)).getRefreshableView();
    }

    private static List<Long> auditIds(Activity activity) {
        AuditLoggingAdapter adapter = (AuditLoggingAdapter) auditList(activity).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getPriceChangeCkId());
        }
        return ids;
    }

    private static AuditDetailActivity openDetail(Intent intent) {
        final AuditDetailActivity detail = Robolectric.buildActivity(AuditDetailActivity.class, intent).setup().get();
        // The detail screen is awaited by its change rows rather than by settle; the wait ends
        // once at least one row has been added.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) detail.findViewById(R.id.ll_price_change_container)).getChildCount() > 0;
            }
        });
        return detail;
    }

    @Test
    public void auditLogPagesSearchesCancelsAPendingChangeAndOpensItsDetail() {
        Bundle bundle = new Bundle();
        // Starts the product list directly, with the route_type its intent needs.
        bundle.putString("route_type", "跟团游");
        RouteProductListActivity products = start(RouteProductListActivity.class,
                new Intent(Host.app(), RouteProductListActivity.class).putExtra("bundle", bundle));
        // The action-bar action on the product list opens the audit log.
        products.findViewById(R.id.tv_action).performClick();
        final AuditLoggingActivity audits = start(AuditLoggingActivity.class, shadowOf(products).getNextStartedActivity());
        assertEquals("审核记录", text(audits, R.id.view_action_bar_title));
        assertEquals(View.VISIBLE, audits.findViewById(R.id.view_action_bar_back).getVisibility());
        assertEquals(Arrays.asList(8001L, 8002L, 8003L, 8004L, 8005L, 8006L, 8007L, 8008L, 8009L, 8010L), auditIds(audits));
        View first = row(auditList(audits), 0);
        assertEquals("变更编号:  8001", text(first, R.id.tv_auditCode));
        assertEquals("待审核", text(first, R.id.tv_examineStatus));
        assertEquals("产品编号:  7001", text(first, R.id.tv_productCode));
        assertEquals("变更原因:  价格变更", text(first, R.id.tv_changeReason));
        // Only a pending check (待审核) offers the cancel action.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_cancelExamine).getVisibility());
        assertEquals(View.GONE, row(auditList(audits), 1).findViewById(R.id.tv_cancelExamine).getVisibility());

        Callable<List<Long>> shown = new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                return auditIds(audits);
            }
        };
        row(auditList(audits), 9);
        // The load-more from row 9 adds the eleventh check, 8011.
        awaitEquals(Arrays.asList(8001L, 8002L, 8003L, 8004L, 8005L, 8006L, 8007L, 8008L, 8009L, 8010L, 8011L), shown);
        search(audits, R.id.top_search_bar, "8003");
        awaitEquals(Collections.singletonList(8003L), shown);
        ((SearchView2) audits.findViewById(R.id.top_search_bar)).getSearchTypeButton().performClick();
        pick((AdapterView<?>) shadowOf((android.app.Application) Host.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView), 2);
        search(audits, R.id.top_search_bar, "山水");
        awaitEquals(Arrays.asList(8003L, 8004L), shown);
        search(audits, R.id.top_search_bar, "");
        // An empty search brings back the unfiltered list, and the wait ends once 8001 reappears.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return auditIds(audits).contains(8001L);
            }
        });

        // Cancelling the pending audit asks first, then reloads the list.
        row(auditList(audits), 0).findViewById(R.id.tv_cancelExamine).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定取消审核吗？", text(confirm.getWindow().getDecorView(), R.id.message));
        // Confirming shows the success toast.
        assertEquals("取消审核成功", Host.nextToast(click(confirm.findViewById(R.id.confirm))));
        // The list then reloads until row 0 shows the cancelled status, its cancel action is gone,
        // and the store's first check reads CANCEL.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "取消审核".equals(text(row(auditList(audits), 0), R.id.tv_examineStatus));
            }
        });
        assertEquals(View.GONE, row(auditList(audits), 0).findViewById(R.id.tv_cancelExamine).getVisibility());
        assertEquals("CANCEL", BackendServer.store().priceChecks().get(0).get("checkStatus").getAsString());

        // Row 4 is 8005, an approved check whose detail has two change rows.
        row(auditList(audits), 4).performClick();
        AuditDetailActivity detail = openDetail(shadowOf(audits).getNextStartedActivity());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_action_bar_back).getVisibility());
        assertEquals("变更编号:  8005", text(detail, R.id.tv_check_id));
        assertEquals("7003", text(detail, R.id.tv_product_id));
        assertEquals("示例海岛五日游", text(detail, R.id.tv_product_name));
        assertEquals("标准团", text(detail, R.id.tv_route_trip_name));
        assertEquals("审核通过", text(detail, R.id.tv_check_status));
        assertEquals("审核员甲", text(detail, R.id.tv_auditor));
        assertEquals("同意", text(detail, R.id.tv_remarks));
        ViewGroup changes = detail.findViewById(R.id.ll_price_change_container);
        assertEquals(2, changes.getChildCount());
        assertEquals("2026-12-25", text(changes.getChildAt(0), R.id.tv_date_item).trim());
        assertEquals("成人销售价", text(changes.getChildAt(0), R.id.tv_sale_price_title));
        // Each row pairs a sale price with a settlement price and shows the old and new values in
        // yuan.
        assertEquals("值由1599变更为1799", text(changes.getChildAt(0), R.id.tv_sale_price));
        assertEquals("成人结算价", text(changes.getChildAt(0), R.id.tv_shou_price_title));
        assertEquals("值由1399变更为1599", text(changes.getChildAt(0), R.id.tv_shou_price));
        assertEquals("儿童销售价", text(changes.getChildAt(1), R.id.tv_sale_price_title));
    }

    @Test
    public void auditAnswersThatDoNotParseShowAnError() {
        // A product id that is no number: the answers holding this check don't parse.
        storedChecks().get(0).addProperty("productId", "七千零一");
        final AuditDetailActivity detail = Robolectric.buildActivity(AuditDetailActivity.class,
                new Intent(Host.app(), AuditDetailActivity.class).putExtra("ckId", "8001")).setup().get();
        // The detail shows no loading dialog, so its error text is polled for.
        awaitEquals("数据查询失败", new Callable<String>() {
            @Override
            public String call() {
                return text(detail, R.id.view_loading_empty_text);
            }
        });
        // The audit log shows a loading dialog, so start's settle covers it, and the same
        // unparsable check empties it too.
        AuditLoggingActivity audits = start(AuditLoggingActivity.class, new Intent(Host.app(), AuditLoggingActivity.class));
        assertEquals("数据查询失败", text(audits, R.id.view_loading_empty_text));
    }

    @Test
    public void anEmptyPageAfterAFullOneKeepsTheAuditsShown() {
        // Ten checks: the load-more after the first page gets none.
        storedChecks().remove(storedChecks().size() - 1);
        final AuditLoggingActivity audits = start(AuditLoggingActivity.class, new Intent(Host.app(), AuditLoggingActivity.class));
        // Reaching row 9 sets off the load-more, which returns an empty page.
        row(auditList(audits), 9);
        final PullToRefreshRecyclerView list = audits.findViewById(R.id.rv_list);
        // Waits for that load-more to end before checking the list.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
        // After the empty page, the list stays visible with its ten checks.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, auditIds(audits).size());
    }
}
