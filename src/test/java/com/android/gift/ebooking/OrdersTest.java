/*
 * Robolectric tests drive the order screens of the app against the test backend's store: the order
 * tab's category grid, the paged order lists with their pull gestures, the two search screens, and
 * the hotel, route and ticket detail screens where a certificate is accepted or rejected. The
 * helpers build activities, turn what a screen draws into short strings such as "name count" or
 * "orderId certifType", and feed real touch events or clicks. Each test starts with Host.start
 * from setUp and then logs in. Answers arrive asynchronously, so every read of fresh data first
 * goes through Host.idleUntil with a condition on what the screen shows. Results are checked both
 * on screen and in the records held by BackendServer.store().
 */
package com.android.gift.ebooking;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.gift.ebooking.activity.CaptureActivity;
import com.android.gift.ebooking.activity.CommonSearchActivity;
import com.android.gift.ebooking.activity.HotelDetailActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.OrderListActivity;
import com.android.gift.ebooking.activity.RouteDetailActivity;
import com.android.gift.ebooking.activity.SearchActivity;
import com.android.gift.ebooking.activity.TicketOrderDetailActivity;
import com.android.gift.ebooking.activity.TicketPassActivity;
import com.android.gift.ebooking.fragment.OrderFragment;
import com.android.gift.ebooking.fragment.OrderListFragment;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.ActionBarView;
import com.android.gift.ebooking.view.CertifyStatusDialog;
import com.android.gift.ebooking.view.LoadingView;
import com.android.gift.ebooking.view.SearchView2;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Runs before every test, so each test begins from Host.start and then picks its own login,
     * Host.admin or Host.login.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity with its order tab, once the grid shows the store's counts. */
    private static OrderFragment orderTab(final MainActivity[] main) {
        // The one-element array lets the helper hand back the built activity as well as the
        // fragment. setup() takes the activity through create, start and resume, so the fragment
        // tagged "orderFragment" is already attached when it is looked up.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        final OrderFragment fragment = (OrderFragment) main[0].getSupportFragmentManager().findFragmentByTag("orderFragment");
        // The grid can be drawn before the count answer arrives, with cells ending in " 0".
        // Waiting until the first cell no longer ends in " 0" is taken as the sign that the
        // store's counts are in. For both logins used here the first cell has a non-zero count.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !grid(fragment).isEmpty() && !grid(fragment).get(0).endsWith(" 0");
            }
        });
        return fragment;
    }

    /** Each grid entry as "name count". */
    private static List<String> grid(OrderFragment fragment) {
        // Only children the RecyclerView has laid out are read, so a cell that is not attached
        // would be missing from the result. For the admin this gives "待处理酒店订单 12" for the first
        // cell.
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.rv_home);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            cells.add(text(cell, R.id.order_instruction_text) + " " + text(cell, R.id.order_instruction_count));
        }
        return cells;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The PullToRefreshListView wraps the ListView that holds the rows. Headers and footers added
     * to that inner list are counted by its adapter, which rows() and footer() rely on.
     */
    private static ListView list(OrderListFragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.order_pull_list)).getRefreshableView();
    }

    /** The rows the list shows, as "orderId certifType" texts drawn by its adapter. */
    private static List<String> rows(OrderListFragment fragment) {
        ListView listView = list(fragment);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        // Adapter positions skip the header views at the start and the footer views at the end, so
        // only data rows are read. For example, with one header, ten orders and one footer the
        // adapter count is 12 and i runs from 1 to 10. Each row is drawn fresh with a null
        // convertView.
        for (int i = listView.getHeaderViewsCount(); i < adapter.getCount() - listView.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, listView);
            // The order-number label prefix is removed so a row reads like "20001 新订单".
            rows.add(text(row, R.id.orderId).replace("订单号：", "") + " " + text(row, R.id.certifType));
        }
        return rows;
    }

    private static void idleUntilRows(final OrderListFragment fragment, final int count) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition is equality, so the wait ends on exactly count rows. A list that
                // stops with more rows than expected never satisfies it.
                return rows(fragment).size() == count;
            }
        });
    }

    /** A finger drag over the list: down pulls from the start, up from the end. */
    private static void pull(OrderListFragment fragment, final boolean down) {
        final ListView list = list(fragment);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pull-to-refresh only starts at an edge, so the list is first scrolled in large
                // steps toward the start (down) or the end (up) until it can scroll no further
                // that way.
                list.scrollListBy(down ? -10000 : 10000);
                return !list.canScrollVertically(down ? -1 : 1);
            }
        });
        View view = pullView(fragment);
        long t = SystemClock.uptimeMillis();
        // The gesture presses at the view's centre and moves 400 px: downward for a pull from the
        // start, upward for a pull from the end. For a view 800 px high pulling down, ys is 400,
        // 600, 800, 800. The last point repeats so the finger lifts where the drag ended.
        float x = view.getWidth() / 2f, from = view.getHeight() / 2f, to = down ? from + 400 : from - 400;
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events are 20 ms apart and go to the wrapper view, not the inner list. Each is
            // recycled right after dispatch because obtain() takes it from a pool.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static OrderListActivity orderList(int type) {
        // The type extra picks the category. The grid opens types 1 to 3 for its three cells, and
        // the tests read 1 as hotel, 2 as route and 3 as ticket. visible() attaches the window, so
        // views get sizes for the touch helpers.
        Intent intent = new Intent(Host.app(), OrderListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup().visible().get();
    }

    private static PullToRefreshListView pullView(OrderListFragment fragment) {
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.order_pull_list);
    }

    /** The list's last-page footer (list_footer). */
    private static View footer(OrderListFragment fragment) {
        ListView listView = list(fragment);
        // The cast holds because the list has a footer. HeaderViewListAdapter returns the footer
        // view itself for its position, not a copy, so a test can hold the returned view and read
        // its visibility again after later pages load.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, listView);
    }

    /** A finger tap on the middle of the view, as the screen's window gets it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates plus half the size give the view's centre. Dispatching to the root
        // view lets the window's hierarchy route the tap, as it would route a finger.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so t + action * 50 puts the up 50 ms after the
            // down.
            MotionEvent event = MotionEvent.obtain(t, t + action * 50, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling the main looper runs work the tap posted, such as a click handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a 1-based month and DatePickerDialog takes a 0-based one, so December
        // arrives as 12 and is set as 11. The test at 443 confirms that the field then shows
        // "2026-12-14".
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps data row index of the list and returns the detail screen's intent. */
    private static Intent open(OrderListFragment fragment, int index) {
        ListView listView = list(fragment);
        // index counts data rows only, so the header count is added to get the adapter position.
        // The position is also passed as the row id.
        int position = index + listView.getHeaderViewsCount();
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return next(fragment.getActivity());
    }

    /** Starts a detail screen with the list's intent and waits for the order to show. */
    private static <T extends Activity> T detail(Class<T> type, Intent intent, final int shownId) {
        // The same intent may be used more than once. The ticket test builds two screens from one
        // intent. The wait ends when the given text view is non-empty, which is taken to mean that
        // the order has loaded.
        final T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, shownId).length() > 0;
            }
        });
        return activity;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps a decision button, enters the memo, submits, and returns the toast that follows. */
    private static String certify(Activity detail, int button, String memo) {
        // The decision button opens a CertifyStatusDialog, and the memo goes into its text field.
        // The submit click is handed to Host.nextToast as a Runnable rather than run here, and the
        // returned text is compared with the accepted, rejected or already-handled messages.
        detail.findViewById(button).performClick();
        final CertifyStatusDialog dialog = (CertifyStatusDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dnt_cfm_ptx)).setText(memo);
        return Host.nextToast(new Runnable() {
            @Override
            public void run() {
                dialog.findViewById(R.id.sub_cfm_bt).performClick();
            }
        });
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // start is seen once and null comes back when nothing was started (checked at 283).
        return shadowOf(activity).getNextStartedActivity();
    }

    // ------------------------------------------------------------------ the order tab

    @Test
    public void orderTabShowsStoreCountsAndOpensItsEntries() {
        // The admin is granted all three categories, so the grid shows the store's hotel, route
        // and ticket counts in that order.
        Host.admin();
        MainActivity[] main = new MainActivity[1];
        OrderFragment fragment = orderTab(main);
        assertEquals("[待处理酒店订单 12, 待处理线路订单 2, 门票资源确认单 2]", grid(fragment).toString());

        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.rv_home);
        // Cell i opens OrderListActivity with type i + 1. Because next() consumes each start,
        // every loop pass checks only the intent its own click produced.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            Intent intent = next(main[0]);
            assertEquals(OrderListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("type", 0));
        }
        fragment.getView().findViewById(R.id.lay_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main[0]).getComponent().getClassName());
        fragment.getView().findViewById(R.id.btn_ticket_use).performClick();
        assertEquals(TicketPassActivity.class.getName(), next(main[0]).getComponent().getClassName());

        // The scan entry asks for the camera first and, once granted, opens the scanner; refused
        // for good (on a fresh screen), it points to the settings.
        fragment.getView().findViewById(R.id.btn_scan).performClick();
        // Robolectric records the request but does not answer it. The test grants the permission
        // on the application and then delivers the result itself through
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(main[0]).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main[0].onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), next(main[0]).getComponent().getClassName());

        // A fresh MainActivity is built after the denial so the scan entry asks again on a new
        // screen. The denied result must leave a dialog showing and start no screen component.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        fragment = orderTab(main);
        fragment.getView().findViewById(R.id.btn_scan).performClick();
        request = shadowOf(main[0]).getLastRequestedPermission();
        main[0].onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(main[0]).getComponent());
    }

    @Test
    public void gridMapsEachGrantedCategoryToItsListAndLocksTheRest() {
        // The route clerk: only the route entry is granted, so it comes first with the store's
        // route count and opens the route list; the others are locked and only name themselves.
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        MainActivity[] main = new MainActivity[1];
        OrderFragment fragment = orderTab(main);
        // Granted categories come first and locked ones follow. A locked cell shows count 0 even
        // though the store holds hotel orders.
        assertEquals("[待处理线路订单 2, 待处理酒店订单 0, 门票资源确认单 0]", grid(fragment).toString());
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.rv_home);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_lock_badge).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.iv_lock_badge).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.layout_orderfragment_locked).getVisibility());

        grid.getChildAt(0).performClick();
        // The granted route cell opens the list with type 2. The locked hotel cell starts nothing
        // and only shows a toast with its own name.
        assertEquals(2, next(main[0]).getIntExtra("type", 0));
        grid.getChildAt(1).performClick();
        assertNull(next(main[0]));
        assertEquals("待处理酒店订单", Host.toastText());
    }

    @Test
    public void orderTabLeftWhileItsCountIsOnTheWayClosesQuietly() throws Exception {
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        // The controller is kept, rather than just the activity, so that Host.leaveAsAnswerArrives
        // can drive the screen's lifecycle.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        final OrderFragment fragment = (OrderFragment) screen.get().getSupportFragmentManager().findFragmentByTag("orderFragment");
        final View notifyTab = screen.get().findViewById(R.id.notify_btn);
        // The screen's first answers are all in: the count, the alert time and the announcements.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showBadge is a field on the notify tab view and is read by reflection. All three
                // conditions must hold so that no earlier answer is still pending when the user
                // leaves.
                return grid(fragment).get(0).equals("待处理线路订单 2") && (Boolean) ReflectionHelpers.getField(notifyTab, "showBadge")
                        && PreferenceUtils.getBooleanOrFalse(Host.app(), "isRealTimeNotify");
            }
        });
        // Back from the list the count is asked again; its answer comes just as the user leaves.
        ((RecyclerView) fragment.getView().findViewById(R.id.rv_home)).getChildAt(0).performClick();
        final MainActivity main = screen.get();
        // The test has no assertions. It passes when delivering the list's RESULT_CANCELED, which
        // asks for the count again, and leaving the screen together raise nothing.
        Host.leaveAsAnswerArrives(screen, new Runnable() {
            @Override
            public void run() {
                shadowOf(main).receiveResult(next(main), Activity.RESULT_CANCELED, null);
            }
        });
    }

    // ------------------------------------------------------------------ the order lists

    @Test
    public void orderListShowsEachStatusAndPagesToTheEnd() {
        Host.admin();
        OrderListActivity activity = orderList(1);
        assertEquals("酒店订单", ((TextView) activity.findViewById(R.id.view_action_bar_title)).getText().toString());
        // activity.fragments holds one fragment per status tab, and index 0 is the pending tab.
        OrderListFragment pending = (OrderListFragment) activity.fragments.get(0);
        idleUntilRows(pending, 10);
        // Order 20001 appears twice because each of its two certificates, a change and a new
        // order, has its own row.
        assertEquals("20001 变更单", rows(pending).get(0));
        assertEquals("20001 新订单", rows(pending).get(1));
        View footer = footer(pending);
        // A hidden footer means more pages remain.
        assertEquals(View.GONE, footer.getVisibility());

        // Pulling up at the end brings the second and last page; the footer then marks the end
        // and a further pull up asks for nothing.
        pull(pending, false);
        // Going from 10 to 12 rows means the second page held 2 rows and was appended. The visible
        // footer then marks the last page.
        idleUntilRows(pending, 12);
        assertEquals("20011 新订单", rows(pending).get(11));
        assertEquals(View.VISIBLE, footer.getVisibility());
        pull(pending, false);
        // When the end has been reached, a pull up starts no refresh, so the wrapper is not left
        // refreshing.
        assertFalse(pullView(pending).isRefreshing());

        // Pulling down starts again at page 1.
        pull(pending, true);
        // Going back to 10 rows shows that a pull down replaces the list with page 1 instead of
        // adding to it.
        idleUntilRows(pending, 10);
        assertEquals(View.GONE, footer.getVisibility());

        // Each tab lists its own status.
        activity.findViewById(R.id.tab2).performClick();
        // Tab views and fragment indexes pair up: tab2 shows fragments.get(2), as tab1 shows
        // fragments.get(1) in the accept test.
        OrderListFragment rejected = (OrderListFragment) activity.fragments.get(2);
        idleUntilRows(rejected, 1);
        assertEquals("[20013 新订单]", rows(rejected).toString());
    }

    @Test
    public void emptyListShowsTheEmptyState() {
        // The partner supplier has no route orders.
        Host.login("partner", "1005", "EBK1005", true);
        final OrderListActivity activity = orderList(2);
        final OrderListFragment pending = (OrderListFragment) activity.fragments.get(0);
        final LoadingView loading = (LoadingView) pending.getView().findViewById(R.id.order_loading_layout);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends on the loading view's empty view, not on a row count, since an
                // empty list leaves rows() at 0 from the start.
                return loading.getEmptyView().isShown();
            }
        });
        assertEquals(View.GONE, pullView(pending).getVisibility());
    }

    @Test
    public void listLeftWhileItsAnswerIsOnTheWayClosesQuietly() throws Exception {
        Host.admin();
        Intent intent = new Intent(Host.app(), OrderListActivity.class).putExtra("type", 1);
        ActivityController<OrderListActivity> screen = Robolectric.buildActivity(OrderListActivity.class, intent).setup().visible();
        final OrderListFragment pending = (OrderListFragment) screen.get().fragments.get(0);
        idleUntilRows(pending, 10);
        // Both tabs' first loads, 10 pending rows and 1 accepted row, must be in before the pull,
        // so the only answer still on the way is the pull's own.
        idleUntilRows((OrderListFragment) screen.get().fragments.get(1), 1);
        // A pull asks again; the answer reaches the main thread just as the user leaves.
        PullToRefreshListView pulled = pullView(pending);
        Host.leaveAsAnswerArrives(screen, new Runnable() {
            @Override
            public void run() {
                pull(pending, true);
            }
        });
        // After leaving, the wrapper must not be stuck in its refreshing state.
        assertFalse(pulled.isRefreshing());
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchFindsAnOrderNumberWithinTheChosenType() {
        Host.admin();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        OrderListFragment results = (OrderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        SearchView2 searchView = ((ActionBarView) activity.findViewById(R.id.actionBar)).getSearchView();
        Button submit = (Button) activity.findViewById(R.id.tv_action);

        // No input: a hint, and no request.
        submit.performClick();
        // An empty keyword only shows a hint, and no request goes out.
        assertEquals("请输入搜索内容", Host.toastText());

        // The first granted type is tickets, where order 20001 is not found.
        assertEquals("门票", searchView.getTypeLabel().getText().toString());
        searchView.getEditText().setText("20001");
        submit.performClick();
        final LoadingView loading = (LoadingView) results.getView().findViewById(R.id.order_loading_layout);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A search with no hits shows the search-empty view, which is separate from the
                // empty view a plain list uses.
                return loading.getSearchEmptyView().isShown();
            }
        });

        // Choosing hotels in the type popup finds both of its certificates.
        searchView.getTypeSelector().performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView);
        // Item 1 of the type popup is the hotel type, shown by the label check that follows.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        assertEquals("酒店", searchView.getTypeLabel().getText().toString());
        submit.performClick();
        idleUntilRows(results, 2);
        assertEquals("[20001 变更单, 20001 新订单]", rows(results).toString());
    }

    @Test
    public void commonSearchFiltersByKeywordAndByTheChosenDates() {
        Host.admin();
        OrderListActivity list = orderList(1);
        // A full window tap is used instead of performClick, so the search view receives touch
        // events as it would from a finger. The list answers by starting CommonSearchActivity.
        tap(((ActionBarView) list.findViewById(R.id.actionbar)).getSearchView());
        Intent intent = next(list);
        assertEquals(CommonSearchActivity.class.getName(), intent.getComponent().getClassName());
        CommonSearchActivity activity = Robolectric.buildActivity(CommonSearchActivity.class, intent).setup().visible().get();
        OrderListFragment results = (OrderListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
        SearchView2 searchView = ((ActionBarView) activity.findViewById(R.id.action_bar)).getSearchView();
        Button submit = (Button) activity.findViewById(R.id.tv_action);

        submit.performClick();
        // With neither a keyword nor dates, this screen's hint names both.
        assertEquals("请输入搜索内容或时间", Host.toastText());

        searchView.getEditText().setText("李娜");
        submit.performClick();
        idleUntilRows(results, 1);
        // The keyword matches a visitor name on one hotel order, 20002.
        assertEquals("[20002 新订单]", rows(results).toString());

        // Dates alone: by order time first, then by stay time.
        searchView.getEditText().setText("");
        pickDate(activity, R.id.date_start_view, 2026, 12, 14);
        pickDate(activity, R.id.date_end_view, 2026, 12, 15);
        assertEquals("2026-12-14", ((TextView) activity.findViewById(R.id.date_start_view)).getText().toString());
        // With the default time radio, the dates filter by order time. The 14th to the 15th
        // matches both certificates of 20001 and the order 20002.
        submit.performClick();
        idleUntilRows(results, 3);
        assertEquals("[20001 变更单, 20001 新订单, 20002 新订单]", rows(results).toString());

        pickDate(activity, R.id.date_start_view, 2026, 12, 24);
        pickDate(activity, R.id.date_end_view, 2026, 12, 25);
        ((RadioButton) activity.findViewById(R.id.check_in_time_radio)).performClick();
        submit.performClick();
        idleUntilRows(results, 2);
        assertEquals("[20003 新订单, 20004 新订单]", rows(results).toString());
    }

    @Test
    public void recreatedSearchScreensHoldOneListThatStillSearches() {
        Host.admin();
        // recreate() destroys the activity and rebuilds it from saved state. A single fragment
        // afterwards means the restored result list is reused rather than added a second time.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
        assertEquals(1, search.getSupportFragmentManager().getFragments().size());
        Intent intent = new Intent(Host.app(), CommonSearchActivity.class).putExtra("type", 1);
        CommonSearchActivity common = Robolectric.buildActivity(CommonSearchActivity.class, intent).setup().recreate().visible().get();
        assertEquals(1, common.getSupportFragmentManager().getFragments().size());
        ((ActionBarView) common.findViewById(R.id.action_bar)).getSearchView().getEditText().setText("李娜");
        common.findViewById(R.id.tv_action).performClick();
        // The restored list still answers a keyword search with its one match.
        idleUntilRows((OrderListFragment) common.getSupportFragmentManager().findFragmentById(R.id.content_view), 1);
    }

    // ------------------------------------------------------------------ details, accept and reject

    @Test
    public void acceptingAHotelOrderShowsInItsListsAndCounts() {
        Host.admin();
        MainActivity[] main = new MainActivity[1];
        final OrderFragment tab = orderTab(main);
        ((RecyclerView) tab.getView().findViewById(R.id.rv_home)).getChildAt(0).performClick();
        Intent listIntent = next(main[0]);
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, listIntent).setup().visible().get();
        final OrderListFragment pending = (OrderListFragment) list.fragments.get(0);
        idleUntilRows(pending, 10);

        Intent detailIntent = open(pending, 0);
        assertEquals(HotelDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        HotelDetailActivity detail = detail(HotelDetailActivity.class, detailIntent, R.id.product_name);
        assertEquals("酒店待处理详情", text(detail, R.id.view_action_bar_title));
        assertEquals("示例湖滨大酒店(高级大床房)", text(detail, R.id.product_name));
        assertEquals("20001", text(detail, R.id.order_id));
        assertEquals("2026-12-20至2026-12-23(共3天)", text(detail, R.id.visit_time));
        assertEquals("高级大床房X1间", text(detail, R.id.goods_information));
        assertEquals("无烟房，大床", text(detail, R.id.remark));
        View visitor = detail.findViewById(R.id.container_visitor).findViewWithTag("userView0");
        assertEquals("游客1 张伟 二代身份证", text(visitor, R.id.sequence) + " " + text(visitor, R.id.user_name)
                + " " + text(visitor, R.id.credential_type));

        // The memo is passed with spaces around it. The stored string below joins the fields with
        // single spaces, so the store is expected to hold the memo without those spaces.
        assertEquals("已接受", certify(detail, R.id.accept, " 已安排大床 "));
        // Result code 100 is what the list treats as "an order changed". It is fed back to the
        // list at 502.
        assertEquals(100, shadowOf(detail).getResultCode());
        // 30002 is the certificate behind the first row, the change certificate of 20001. The
        // store records its status, memo and the confirming user.
        JsonObject stored = BackendServer.store().certify("30002");
        assertEquals("ACCEPT 已安排大床 admin", stored.get("certifStatus").getAsString() + " "
                + stored.get("memo").getAsString() + " " + stored.get("confirm_user").getAsString());

        // Back in the list, page 1 is reloaded without it; the accepted tab shows it once pulled.
        shadowOf(list).receiveResult(detailIntent, 100, null);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the reload, the change certificate has left the pending list, so 20001's
                // new-order row moves to the top.
                return rows(pending).get(0).equals("20001 新订单");
            }
        });
        list.findViewById(R.id.tab1).performClick();
        OrderListFragment accepted = (OrderListFragment) list.fragments.get(1);
        // The accepted tab only shows the certificate after a pull down reloads it. It then holds
        // 2 rows with the new one first.
        pull(accepted, true);
        idleUntilRows(accepted, 2);
        assertEquals("20001 变更单", rows(accepted).get(0));

        // Back on the order tab, the count follows.
        shadowOf(main[0]).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Back on the main screen the count is asked again and drops from 12 to 11.
                return grid(tab).get(0).equals("待处理酒店订单 11");
            }
        });
    }

    @Test
    public void routeDetailShowsPricesAndVisitorsAndRejects() {
        Host.admin();
        OrderListActivity list = orderList(2);
        OrderListFragment pending = (OrderListFragment) list.fragments.get(0);
        idleUntilRows(pending, 2);
        Intent intent = open(pending, 0);
        assertEquals(RouteDetailActivity.class.getName(), intent.getComponent().getClassName());
        RouteDetailActivity detail = detail(RouteDetailActivity.class, intent, R.id.productName);
        assertEquals("线路待处理详情", text(detail.findViewById(R.id.actionBar), R.id.view_action_bar_title));
        assertEquals("示例古城三日游 标准团", text(detail, R.id.productName) + " " + text(detail, R.id.suppGoods));
        // One price item for adults and children, one for the room difference alone.
        assertEquals("成人2份;儿童1份; 房差1份;", text(detail, R.id.price).trim());
        assertEquals("赵磊/13700000001", text(detail, R.id.contact));
        assertEquals("已付款", text(detail, R.id.paymentStatus));
        // Visitor views are tagged by index, so "userView1" is the second visitor.
        View second = detail.findViewById(R.id.visitorContainer).findViewWithTag("userView1");
        assertEquals("游客2 赵小磊 儿童无证件", text(second, R.id.userTitle) + " " + text(second, R.id.name)
                + " " + text(second, R.id.idType));

        assertEquals("已拒绝", certify(detail, R.id.negativeActionRight, "团已满"));
        assertEquals(100, shadowOf(detail).getResultCode());
        // Rejection is written to the store for certificate 31001, the one behind the first route
        // row.
        assertEquals("REJECT", BackendServer.store().certify("31001").get("certifStatus").getAsString());
    }

    @Test
    public void ticketDetailAcceptsOnceAndAStaleScreenIsRefused() {
        Host.admin();
        OrderListActivity list = orderList(3);
        OrderListFragment pending = (OrderListFragment) list.fragments.get(0);
        idleUntilRows(pending, 2);
        Intent intent = open(pending, 0);
        assertEquals(TicketOrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        TicketOrderDetailActivity detail = detail(TicketOrderDetailActivity.class, intent, R.id.tv_order_detail_name);
        // Both screens are built from one intent and fully loaded before either decides, so the
        // second one still offers the order after the first has accepted it.
        TicketOrderDetailActivity stale = detail(TicketOrderDetailActivity.class, intent, R.id.tv_order_detail_name);
        assertEquals("示例山风景区(成人票)", text(detail, R.id.tv_order_detail_name));
        assertEquals("2份(成人2,儿童0)", text(detail, R.id.tv_order_detail_quantity));
        assertEquals("2026-12-20-2027-01-20", text(detail, R.id.tv_goods_valid_date));
        assertEquals("王芳/13900000001", text(detail, R.id.tv_contact_name));
        View visitor = detail.findViewById(R.id.user_container).findViewWithTag("userView0");
        assertEquals("王芳 二代身份证", text(visitor, R.id.tv_visitor_name) + " " + text(visitor, R.id.tv_visitor_idType));

        assertEquals("已接受", certify(detail, R.id.btn_action_1, ""));
        // A successful decision finishes the detail screen.
        assertTrue(detail.isFinishing());

        // The other screen still offers the order; the store refuses a second decision.
        assertEquals("该确认单已处理，请刷新后查看", certify(stale, R.id.btn_cancel, "no"));
        // A refused decision leaves the screen open, and the store keeps the first decision,
        // ACCEPT, instead of the later reject.
        assertFalse(stale.isFinishing());
        assertEquals("ACCEPT", BackendServer.store().certify("32001").get("certifStatus").getAsString());
    }

    @Test
    public void detailOfAnOrderNotOursShowsRetry() {
        Host.admin();
        // The intent is built by hand for an order that none of the admin's lists hold. The screen
        // shows its error view and a failure toast instead of the order.
        Intent intent = new Intent(Host.app(), HotelDetailActivity.class).putExtra("orderId", "23001")
                .putExtra("certifId", "33001").putExtra("certifStatus", "CREATE");
        final HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().visible().get();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LoadingView) detail.findViewById(R.id.loading_view)).getErrorView().isShown();
            }
        });
        assertEquals("数据查询失败", Host.toastText());
    }
}
