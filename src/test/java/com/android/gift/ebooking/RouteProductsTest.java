package com.android.gift.ebooking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
 * Issue 10: route products, their group calendars and day editor, and the price-change audits,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteProductsTest {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Before
    public void setUp() {
        Host.start();
        Host.login("route", "1004", "EBK1004", false, "41", "40");
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs action, then waits until the loading dialog it shows has gone. */
    private static void load(Runnable action) {
        action.run();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        idle();
    }

    private static Runnable click(final View view) {
        return new Runnable() {
            @Override
            public void run() {
                assertTrue(view.performClick());
            }
        };
    }

    /** Runs action and returns the text of the app's next toast. */
    private static String toast(Runnable action) {
        final int before = ShadowToast.shownToastCount();
        action.run();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row view of a list position, scrolled into place. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String day(int monthOffset, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthOffset);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return DAY.format(calendar.getTime());
    }

    private static String today() {
        return DAY.format(Calendar.getInstance().getTime());
    }

    private static void pick(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    // ---------------------------------------------------------------- route product list

    private static PullToRefreshRecyclerView productList(Activity activity) {
        return (PullToRefreshRecyclerView) activity.findViewById(R.id.prv_listView);
    }

    /** The product ids the route list shows, in order. */
    private static List<String> productIds(Activity activity) {
        RouteProductAdapter adapter = (RouteProductAdapter) productList(activity).getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).productId);
        }
        return ids;
    }

    /** Opens the route list as ProductFragment does for a product type (grid position 1-5). */
    private static RouteProductListActivity openRouteList(int gridPosition) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.product_btn).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.product_item_list);
        row(grid, gridPosition).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final RouteProductListActivity[] activity = new RouteProductListActivity[1];
        load(new Runnable() {
            @Override
            public void run() {
                activity[0] = Robolectric.buildActivity(RouteProductListActivity.class, intent).setup().get();
            }
        });
        return activity[0];
    }

    private static int positionOf(Activity activity, String productId) {
        return productIds(activity).indexOf(productId);
    }

    @Test
    public void productTabOpensRouteListWhichPagesSearchesSwitchesTypeAndOpensGroups() {
        final RouteProductListActivity activity = openRouteList(1);
        assertEquals("跟团游", text(activity, R.id.view_action_bar_title));
        assertEquals(Arrays.asList("7001", "7002", "7003", "7004", "7005", "7006", "7007", "7008", "7009", "7015"),
                productIds(activity));
        View first = row(productList(activity).getRefreshableView(), 0);
        assertEquals("产品编号：7001", text(first, R.id.product_id));
        assertEquals("示例古城三日游", text(first, R.id.product_name));

        // Reaching the end of a full page loads the next one.
        row(productList(activity).getRefreshableView(), 9);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return productIds(activity).size() == 11;
            }
        });
        assertEquals("7016", productIds(activity).get(10));

        // Search by product number.
        final EditText input = ((SearchView2) activity.findViewById(R.id.sv_search)).getEditText();
        load(new Runnable() {
            @Override
            public void run() {
                input.setText("7003");
                input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        });
        assertEquals(Collections.singletonList("7003"), productIds(activity));

        // Another route type from the title's popup clears the search.
        activity.findViewById(R.id.view_action_bar_title).performClick();
        final AdapterView<?> types = shadowOf((android.app.Application) Host.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_grid_view);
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

        load(click(activity.findViewById(R.id.ctv_validCheck)));
        final RecyclerView list = productList(activity).getRefreshableView();
        assertEquals("产品不可售，暂时无法维护团期", toast(click(row(list, positionOf(activity, "7008")))));
        assertEquals("产品无效，暂时无法维护团期", toast(click(row(list, positionOf(activity, "7009")))));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- group calendar and editor

    /** Opens a product's group calendar as the route list does, and waits for its first month. */
    private static RouteGroupActivity openGroups(String channel, String productId, String productName, String bu) {
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", channel);
        bundle.putString("productId", productId);
        bundle.putString("productName", productName);
        bundle.putString("bu", bu);
        final Intent intent = new Intent(Host.app(), RouteGroupActivity.class).putExtra("bundle", bundle);
        final RouteGroupActivity[] activity = new RouteGroupActivity[1];
        load(new Runnable() {
            @Override
            public void run() {
                activity[0] = Robolectric.buildActivity(RouteGroupActivity.class, intent).setup().get();
            }
        });
        return activity[0];
    }

    /** The month grid holding a day (yyyy-MM-dd) among the pager's pages. */
    private static RecyclerView monthGrid(RouteGroupActivity activity, String day) {
        ViewPager pager = activity.findViewById(R.id.vp_pages);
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
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4369, started.requestCode);
        return started.intent;
    }

    private static GroupStatusActivity openEditor(final Intent intent) {
        final GroupStatusActivity[] activity = new GroupStatusActivity[1];
        load(new Runnable() {
            @Override
            public void run() {
                activity[0] = Robolectric.buildActivity(GroupStatusActivity.class, intent).setup().get();
            }
        });
        return activity[0];
    }

    /** A dialog the day editor opened, by its tag. */
    private static View editorDialog(AppCompatActivity editor, String tag) {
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
        dialog.findViewById(R.id.confirm).performClick();
        idle();
    }

    private static void save(GroupStatusActivity editor) {
        assertEquals("保存成功", toast(click(editor.findViewById(R.id.gs_submit))));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    private static JsonObject lastCheck() {
        List<JsonObject> checks = BackendServer.store().priceChecks();
        return checks.get(checks.size() - 1);
    }

    @Test
    public void groupCalendarShowsTheMonthsGroupsAndOpensADay() {
        RouteGroupActivity activity = openGroups("15", "7001", "示例古城三日游", "DESTINATION_BU");
        assertEquals(day(0, 1).substring(0, 4) + "年" + day(0, 1).substring(5, 7) + "月", text(activity, R.id.month_label));
        View today = cell(activity, today());
        assertEquals("余20", text(today, R.id.text_desc));
        assertEquals("标", text(today, R.id.text_route_name));
        if (!today().equals(day(0, 1))) {
            assertEquals("该日无团期", toast(click(cell(activity, day(0, 1)).findViewById(R.id.day_click_area))));
        }

        // Swiping to the next month loads the whole month, from its first day.
        final ViewPager pager = activity.findViewById(R.id.vp_pages);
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
        assertEquals(today() + " 00:00:00", ((EBKRouteTimePriceVO) bundle.getSerializable("data")).specDate);
        assertEquals("15", bundle.getString("categoryId"));
        assertEquals("7001", bundle.getString("productId"));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), bundle.getInt("week"));
    }

    @Test
    public void dayEditorShowsTheDayEditsItSavesAndPatchesTheCalendar() {
        RouteGroupActivity groups = openGroups("15", "7001", "示例古城三日游", "DESTINATION_BU");
        Intent opened = tapDay(groups, today());
        GroupStatusActivity editor = openEditor(opened);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(Calendar.getInstance().getTime()),
                text(editor, R.id.view_action_bar_title));
        assertEquals("产品编号：7001", text(editor, R.id.gs_product_id));
        assertEquals("团期状态（标准团）", text(editor, R.id.gs_group_status));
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
        editor.findViewById(R.id.gs_stock_plus).performClick();
        editor.findViewById(R.id.gs_stock_plus).performClick();
        editor.findViewById(R.id.gs_ahead_book_time).performClick();
        View time = editorDialog(editor, "time");
        ((WheelView) time.findViewById(R.id.list_day)).setCurrentItem(2);
        time.findViewById(R.id.confirm).performClick();
        editor.findViewById(R.id.gs_cancel_strategy).performClick();
        pick((AdapterView<?>) editorDialog(editor, "goBack").findViewById(R.id.listView), 0);
        assertEquals("2天00点00分", text(editor, R.id.gs_ahead_book_time));
        assertEquals("不退不改", text(editor, R.id.gs_cancel_strategy));
        save(editor);

        JsonObject stored = BackendServer.store().routePrice("7001", today());
        assertEquals(22, stored.get("stock").getAsInt());
        assertEquals(2880, stored.get("aheadBookTime").getAsLong());
        assertEquals("UNRETREATANDCHANGE", stored.get("cancelStrategy").getAsString());
        // The price waits for its audit.
        assertEquals("159900", stored.get("auditPrice").getAsString());
        JsonObject check = lastCheck();
        assertEquals("PROCESS", check.get("checkStatus").getAsString());
        JsonObject change = check.getAsJsonArray("appVOList").get(0).getAsJsonObject();
        assertEquals("AUDIT", change.get("priceType").getAsString());
        assertEquals(169900, change.get("price").getAsLong());
        assertEquals(149900, change.get("settlementPrice").getAsLong());

        shadowOf(groups).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals("余22", text(cell(groups, today()), R.id.text_desc));

        GroupStatusActivity again = openEditor(tapDay(groups, today()));
        assertEquals("¥1699 (待审)", text(again, R.id.gs_adult_price));
        assertEquals("¥1499 (待审)", text(again, R.id.gs_adult_settlement));
        assertEquals("22", text(again, R.id.gs_stock_input));
    }
}
