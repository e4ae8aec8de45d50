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
}
