/*
 * Runs the ticket flows end to end under Robolectric against BackendServer. The tests cover
 * searching by code, paging lists, passing tickets, the order query, the operation log and QR
 * scanning. setUp logs in a ticket user, and each screen is built from the intent the previous
 * screen started, much as a user would move between them. Asynchronous answers are awaited through
 * Host.idleUntil helpers rather than fixed sleeps, except where a screen posts a timed delay. The
 * helpers order and item read the server's orders directly and can change them. The fields pass
 * and detailIntent carry the search screen and the detail's intent from openDetail to a test that
 * later hands the detail's result back.
 */
package com.android.gift.ebooking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.gift.ebooking.activity.CaptureActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.OperateJournalActivity;
import com.android.gift.ebooking.activity.PassOrderDetailActivity;
import com.android.gift.ebooking.activity.QueryOrderResultActivity;
import com.android.gift.ebooking.activity.TicketOrderQueryActivity;
import com.android.gift.ebooking.activity.TicketPassActivity;
import com.android.gift.ebooking.activity.TicketPassDetailActivity;
import com.android.gift.ebooking.activity.TicketPassListActivity;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.view.SearchView;
import com.android.gift.ebooking.view.TicketQuantityView;
import com.gift.lib_zxing.zxing.camera.CameraManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Verifying tickets by code, pass lists and details, the ticket order query, the
 * operation log and the QR scan, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    /**
     * The search screen of the current test, set by openTicketPass callers and by openDetail.
     * passAnswersAreHandled needs it to have been set by openDetail before it delivers the
     * detail's result.
     */
    private TicketPassActivity pass;
    /**
     * The intent that opened the latest pass detail. A result can only be delivered to the
     * starting screen together with this intent.
     */
    private Intent detailIntent;

    @Before
    public void setUp() {
        Host.start();
        // Every test starts as this ticket user; tests that need another user log in again partway
        // through.
        Host.login("ticket", "1003", "EBK1003", false, "30");
        // The phone is on silent, so the scan screen only vibrates (Robolectric's media player
        // can't open the beep's file descriptor on this JVM).
        ((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    // ------------------------------------------------------------------ verify by code

    @Test
    public void searchByPhonePagesAndOpensDetail() {
        pass = openTicketPass();
        PullToRefreshListView list = (PullToRefreshListView) pass.findViewById(R.id.list_view);
        search(pass, "13900000009");
        // The first page holds ten rows; the pull-up below loads the eleventh row, which is the
        // last.
        waitRows(list, 10);
        assertEquals("60005", rowText(list, 0, R.id.orderId));
        assertEquals("李导游", rowText(list, 0, R.id.fullName));
        assertEquals("2026-12-20", rowText(list, 0, R.id.visitTime));

        pull(list, false);
        waitRows(list, 11);
        assertEquals("60015", rowText(list, 10, R.id.orderId));
        assertFalse("last page: no more pull-up", pullStarts(list, false));

        // Data row 0, the first order, not the list's header row.
        click(list, 0);
        Intent detail = waitStarted(pass);
        assertEquals(TicketPassDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives each item's remaining quantity as a list, and the order as JSON text
        // that includes its item id.
        assertEquals(Arrays.asList(10), detail.getIntegerArrayListExtra("leftQuantities"));
        assertTrue(detail.getStringExtra("pass_order_detail").contains("70006"));
    }

    @Test
    public void unknownOrBlankCodeShowsMessage() {
        pass = openTicketPass();
        PullToRefreshListView list = (PullToRefreshListView) pass.findViewById(R.id.list_view);
        search(pass, "13900000001");
        // A first search fills the list, so the next assert shows that a failed search also clears
        // the earlier rows.
        waitRows(list, 1);

        search(pass, "LVMM999999TCOD");
        assertEquals("订单已使用或已取消，请核实后重试", waitMessage(pass));
        // The list is empty and the message takes its place.
        assertEquals(0, rows(list));

        // A keyword of spaces only counts as blank, and sending the keyboard's search action
        // answers with a toast.
        searchBox(pass).setText("  ");
        assertEquals("请输入搜索内容", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                searchBox(pass).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            }
        }));
    }

    @Test
    public void recreatedPassScreenHoldsOneListThatStillSearches() {
        // recreate rebuilds the activity as on a configuration change. The screen must then hold a
        // single fragment, not a restored one beside a new one, and its list must still answer a
        // search.
        pass = Robolectric.buildActivity(TicketPassActivity.class).setup().recreate().get();
        assertEquals(1, pass.getSupportFragmentManager().getFragments().size());
        search(pass, "13900000001");
        waitRows((PullToRefreshListView) pass.findViewById(R.id.list_view), 1);
    }

    // ------------------------------------------------------------------ pass tickets

    @Test
    public void passListPassesTicketsAndUsesThemUp() {
        // The scan opens the pass list of order 60001 (items 70001: 2 adults, 70002: 1 child).
        Intent listIntent = scanToPassList("LVMM100001TCOD");
        TicketPassListActivity passList = Robolectric.buildActivity(TicketPassListActivity.class, listIntent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) passList.findViewById(R.id.pass_listview);
        // Before any pull, the list shows the single order handed over by the scan.
        assertEquals(1, rows(list));
        pull(list, true);
        waitRefreshDone(list);
        assertEquals("60001", rowText(list, 0, R.id.orderId));
        assertFalse("one page: no pull-up after a refresh", pullStarts(list, false));

        click(list, 0);
        detailIntent = waitStarted(passList);
        // The isShowJsj preference is stored before the detail is created, so its setup already
        // sees it.
        PreferenceUtils.putBoolean(passList, "isShowJsj", true);
        TicketPassDetailActivity detail = Robolectric.buildActivity(TicketPassDetailActivity.class, detailIntent).setup().get();
        assertEquals("60001", text(detail, R.id.tv_orderId));
        assertEquals("王芳", text(detail, R.id.tv_name));
        TicketQuantityView adults = quantityView(detail, 0);
        TicketQuantityView child = quantityView(detail, 1);
        assertEquals("2张", text(adults, R.id.ticket_quantity_lable_tv));
        // The summary shows the count, the unit price and the adult and child split for the item.
        assertEquals("2张x120CNY(成人2 儿童0)", text(adults, R.id.ticket_summary_tv));

        // Pass one of the two adults.
        checkedClick(adults, R.id.edit_btn);
        // Edit opens the stepper at the 2 left, and one minus brings it to 1, so the confirm below
        // passes a single ticket.
        checkedClick(adults, R.id.minus_btn);
        assertEquals("成功通关1张", confirm(adults));
        // item reads the server's current data, so the pass shows up at once in the stored count.
        assertEquals(1, item(70001).get("actualQuantity").getAsInt());
        assertEquals("1张", text(adults, R.id.ticket_quantity_lable_tv));
        assertFalse(detail.isFinishing());

        // The rest: the last one closes the screen with 2000 and the list with it.
        assertEquals("成功通关1张", confirm(adults));
        // With no adult ticket left, the confirm button of that row is disabled.
        assertFalse(adults.findViewById(R.id.ok_btn).isEnabled());
        assertEquals("成功通关1张", confirm(child));
        // Passing the last child ticket uses up the whole order. The detail then finishes with
        // result code 2000, and the server marks the order COMPLETE.
        assertTrue(detail.isFinishing());
        assertEquals(2000, shadowOf(detail).getResultCode());
        assertEquals("COMPLETE", order(60001).get("orderStatus").getAsString());

        // Handing that result code back to the list screen makes it finish as well.
        shadowOf(passList).receiveResult(detailIntent, 2000, null);
        assertTrue(passList.isFinishing());
    }

    @Test
    public void passListPullEndsOnANetworkErrorOrAnExpiredSession() {
        Intent listIntent = scanToPassList("LVMM100001TCOD");
        TicketPassListActivity passList = Robolectric.buildActivity(TicketPassListActivity.class, listIntent).setup().get();
        // Both failure cases run on the pass list's pull-down.
        pullEnds((PullToRefreshListView) passList.findViewById(R.id.pass_listview));
    }

    @Test
    public void quantityStaysWithinOneAndWhatIsLeft() {
        TicketPassDetailActivity detail = openDetail("LVMM100002TCOD");
        TicketQuantityView family = quantityView(detail, 0);
        // 4 booked, 1 used: 3 left, and the stepper starts there.
        checkedClick(family, R.id.edit_btn);
        assertEquals("3", text(family, R.id.ticket_quantity_tv));
        // At the upper bound plus is disabled, and a forced click still leaves the count at 3;
        // minus behaves the same way at 1.
        assertFalse(family.findViewById(R.id.plus_btn).isEnabled());
        family.findViewById(R.id.plus_btn).performClick();
        assertEquals("3", text(family, R.id.ticket_quantity_tv));
        checkedClick(family, R.id.minus_btn);
        checkedClick(family, R.id.minus_btn);
        assertFalse(family.findViewById(R.id.minus_btn).isEnabled());
        family.findViewById(R.id.minus_btn).performClick();
        assertEquals("1", text(family, R.id.ticket_quantity_tv));

        assertEquals("成功通关1张", confirm(family));
        // One passed on top of the one already used leaves 2 used of 4.
        assertEquals(2, item(70003).get("actualQuantity").getAsInt());
        // After a pass the stepper starts again at what is left, and can go down from there.
        assertEquals("2张", text(family, R.id.ticket_quantity_lable_tv));
        assertEquals("2", text(family, R.id.ticket_quantity_tv));
        assertFalse(family.findViewById(R.id.plus_btn).isEnabled());
        checkedClick(family, R.id.minus_btn);
        assertEquals("1", text(family, R.id.ticket_quantity_tv));
    }

    @Test
    public void passAnswersAreHandled() {
        TicketPassDetailActivity detail = openDetail("LVMM100007TCOD");
        TicketQuantityView view = quantityView(detail, 0);

        // Someone passed a ticket elsewhere meanwhile: the stand-in refuses, the message shows.
        JsonObject stored = item(70008);
        // Changing the stored count makes the server's figure differ from what the screen shows,
        // so the next pass is refused.
        stored.addProperty("actualQuantity", 1);
        assertEquals("订单已变更，请刷新后重试", confirm(view));
        // After a refusal the screen keeps its count of 5 left, and nothing is recorded on the
        // server.
        assertEquals("5张", text(view, R.id.ticket_quantity_lable_tv));
        assertEquals(1, item(70008).get("actualQuantity").getAsInt());

        // An answer other than code 1: the order is not this user's.
        stored.addProperty("actualQuantity", 0);
        // The stored count is set back to 0 first, so the refused pass below can be seen to change
        // nothing.
        Host.login("partner", "1005", "EBK1005", true);
        assertEquals("通关失败", confirm(view));
        assertEquals(0, item(70008).get("actualQuantity").getAsInt());
        assertFalse(detail.isFinishing());

        // All five pass: the screen closes with 2000, the search screen empties, and the used-up
        // order is not found again.
        Host.login("ticket", "1003", "EBK1003", false, "30");
        assertEquals("成功通关5张", confirm(view));
        assertEquals(2000, shadowOf(detail).getResultCode());
        // Uses pass and detailIntent, which openDetail filled, to hand the result back to the
        // search screen that started the detail.
        shadowOf(pass).receiveResult(detailIntent, 2000, null);
        PullToRefreshListView list = (PullToRefreshListView) pass.findViewById(R.id.list_view);
        // The search screen clears its box and its rows when it receives that result.
        assertEquals("", searchBox(pass).getText().toString());
        assertEquals(0, rows(list));
        search(pass, "LVMM100007TCOD");
        assertEquals("订单已使用或已取消，请核实后重试", waitMessage(pass));
    }

    // ------------------------------------------------------------------ order query

    @Test
    public void orderQueryByFormPagesAndOpensOne() {
        pass = openTicketPass();
        // The journal icon on the ticket screen opens the order query form.
        pass.findViewById(R.id.iv_journal).performClick();
        Intent queryIntent = shadowOf(pass).getNextStartedActivity();
        TicketOrderQueryActivity query = Robolectric.buildActivity(TicketOrderQueryActivity.class, queryIntent).setup().get();

        // Search type 手机号 from the picker, visit dates 2026-12-15 .. 2026-12-20.
        query.findViewById(R.id.type_label).performClick();
        // The search-type picker appears as a popup; the entry at position 3 is the phone-number
        // type.
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        ListView choices = (ListView) picker.getContentView().findViewById(R.id.listView);
        choices.performItemClick(null, 3, 3);
        assertEquals("手机号", text(query, R.id.view_search_type_text));
        ((TextView) query.findViewById(R.id.view_search_edit)).setText("13900000009");
        // DatePickerDialog months count from 0, so 11 is December.
        pickDate(query, R.id.tv_start_date, 2026, 11, 15);
        pickDate(query, R.id.tv_end_date, 2026, 11, 20);
        assertEquals("2026-12-15", text(query, R.id.tv_start_date));

        query.findViewById(R.id.tv_action).performClick();
        // The search starts the result screen, with the form's fields passed along as extras.
        Intent resultIntent = waitStarted(query);
        assertEquals("13900000009", resultIntent.getStringExtra("mobile"));
        QueryOrderResultActivity result = Robolectric.buildActivity(QueryOrderResultActivity.class, resultIntent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) result.findViewById(R.id.orders);
        // No wait is needed: the first ten rows are already in the list when the result screen has
        // been set up.
        assertEquals(10, rows(list));
        pull(list, false);
        waitRows(list, 11);
        assertEquals("60015", rowText(list, 10, R.id.orderId));
        assertFalse("last page: no more pull-up", pullStarts(list, false));

        click(list, 0);
        // Tapping a row starts the order detail, which is built from that started intent.
        PassOrderDetailActivity detail = Robolectric.buildActivity(PassOrderDetailActivity.class, waitStarted(result)).setup().get();
        assertEquals("60005", text(detail, R.id.order_id));
        assertEquals("游船票", text(detail, R.id.supp_goods_name));
        assertEquals("未游玩", text(detail, R.id.perform_status));
        assertEquals("10张x80(成人10 儿童0)", text(detail, R.id.product_quantity));

        detail.findViewById(R.id.iv_journal).performClick();
        // The log is opened with the order's item ids passed as one string.
        assertEquals("70006", shadowOf(detail).getNextStartedActivity().getStringExtra("orderItemIds"));
    }

    @Test
    public void orderQueryPullEndsOnANetworkErrorOrAnExpiredSession() {
        TicketOrderQueryActivity query = Robolectric.setupActivity(TicketOrderQueryActivity.class);
        ((TextView) query.findViewById(R.id.view_search_edit)).setText("60001");
        query.findViewById(R.id.tv_action).performClick();
        QueryOrderResultActivity result = Robolectric.buildActivity(QueryOrderResultActivity.class, waitStarted(query)).setup().get();
        // Both failure cases run on the query result list's pull-down.
        pullEnds((PullToRefreshListView) result.findViewById(R.id.orders));
    }

    @Test
    public void orderDetailWithoutItsOrderOpensNoLog() {
        // Set up without an intent, the detail has no order, so its log button starts nothing.
        PassOrderDetailActivity detail = Robolectric.setupActivity(PassOrderDetailActivity.class);
        detail.findViewById(R.id.iv_journal).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void orderQueryWithoutMatchOrInputSaysSo() {
        TicketOrderQueryActivity query = Robolectric.setupActivity(TicketOrderQueryActivity.class);
        final View action = query.findViewById(R.id.tv_action);
        // With neither a keyword nor dates, the form only shows a toast.
        assertEquals("请输入搜索内容或时间", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                action.performClick();
            }
        }));
        ((TextView) query.findViewById(R.id.view_search_edit)).setText("99999");
        // A keyword that matches nothing also gets a toast, and no result screen is started.
        assertEquals("没有找到相应的结果", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                action.performClick();
            }
        }));
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ operation log

    @Test
    public void operateLogPagesAndShowsPassesMade() {
        TicketPassDetailActivity detail = openDetail("LVMM100015TCOD");
        TicketQuantityView view = quantityView(detail, 0);
        checkedClick(view, R.id.edit_btn);
        // Eleven single passes make eleven log entries, one more than a page of ten.
        for (int i = 0; i < 11; i++) {
            // After each pass the stepper starts again at what is left, so it is stepped down to 1
            // each time.
            while (!"1".equals(text(view, R.id.ticket_quantity_tv))) {
                checkedClick(view, R.id.minus_btn);
            }
            assertEquals("成功通关1张", confirm(view));
        }
        assertEquals(11, item(70016).get("actualQuantity").getAsInt());

        detail.findViewById(R.id.iv_journal).performClick();
        Intent journalIntent = shadowOf(detail).getNextStartedActivity();
        // From this detail the ids arrive with a trailing comma.
        assertEquals("70016,", journalIntent.getStringExtra("orderItemIds"));
        OperateJournalActivity journal = Robolectric.buildActivity(OperateJournalActivity.class, journalIntent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) journal.findViewById(R.id.list_view);
        waitRows(list, 10);
        // Every entry is a one-ticket pass made by the logged-in user.
        assertEquals("通关1张", rowText(list, 0, R.id.operate_desc));
        assertEquals("操作人：ticket", rowText(list, 0, R.id.username));
        pull(list, false);
        waitRows(list, 11);
        // The eleventh row can appear before the refresh state clears, so both are awaited before
        // checking whether another pull starts.
        waitRefreshDone(list);
        assertFalse("fewer than 10: last page", pullStarts(list, false));
    }

    // ------------------------------------------------------------------ QR scan

    @Test
    public void scanFromOrderTabOpensThePassListOfTheCode() {
        // Uses Host.admin's user. The camera permission is granted up front, so the scan button
        // starts the capture screen without asking first.
        Host.admin();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_scan).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());

        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, capture).setup();
        try {
            CaptureActivity scan = controller.get();
            Camera camera = startCamera(scan);
            // A frame without a code: still scanning, the next frame is read.
            shadowOf(camera).invokePreviewCallback(frame(null));
            // Idling lets the decode of the empty frame finish before the check that nothing was
            // started.
            idle();
            assertNull(shadowOf(scan).getNextStartedActivity());
            shadowOf(camera).invokePreviewCallback(frame("LVMM100005TCOD"));
            Intent list = waitStarted(scan);
            assertEquals(TicketPassListActivity.class.getName(), list.getComponent().getClassName());
            // The pass list receives the scanned code and the server's answer for it as JSON.
            assertEquals("LVMM100005TCOD", list.getStringExtra("key_word"));
            assertTrue(list.getStringExtra("pass_list_json").contains("60005"));
        } finally {
            // The scan screen is paused, stopped and destroyed in finally, so this happens even
            // when an assert fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void scanResultsOtherThanAKnownTicketCodeScanAgain() {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        try {
            final CaptureActivity scan = controller.get();
            final Camera camera = startCamera(scan);
            // A code the scan screen does not accept is answered with a toast, and no request
            // result is started.
            assertEquals("二维码不正确!", Host.nextToast(new Runnable() {
                @Override
                public void run() {
                    shadowOf(camera).invokePreviewCallback(frame("LVMM12345TCOD"));
                }
            }));
            // Scanning waits 2 seconds before it reads frames again.
            shadowOf(camera).invokePreviewCallback(frame("LVMM100005TCOD"));
            idle();
            assertNull(shadowOf(scan).getNextStartedActivity());
            // Once two seconds have passed, frames are read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

            // A code the screen accepts but the server does not know gives a different toast,
            // followed by the same two-second pause.
            assertEquals("没有找到相应的订单信息\n请核对查询信息后重试", Host.nextToast(new Runnable() {
                @Override
                public void run() {
                    shadowOf(camera).invokePreviewCallback(frame("LVMM999999TCOD"));
                }
            }));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            shadowOf(camera).invokePreviewCallback(frame("LVMM100005TCOD"));
            // After that pause a known code still opens the pass list, so the scanner was not left
            // stuck.
            assertEquals(TicketPassListActivity.class.getName(), waitStarted(scan).getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Application app() {
        return (Application) Host.app();
    }

    /** Opens the ticket screen from the order tab, as a user with the ticket permission does. */
    private static TicketPassActivity openTicketPass() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_ticket_use).performClick();
        // The order tab starts the ticket screen, and the screen is built from that intent, so any
        // extras the tab adds reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TicketPassActivity.class, intent).setup().get();
    }

    private static TextView searchBox(TicketPassActivity pass) {
        return ((SearchView) pass.findViewById(R.id.verify_search_view)).getEditText();
    }

    private static void search(TicketPassActivity pass, String keyword) {
        searchBox(pass).setText(keyword);
        // Searching takes the text currently in the box and is triggered by the search button, not
        // by the keyboard.
        pass.findViewById(R.id.btn_search).performClick();
    }

    /** The message the search screen shows in place of results. */
    private static String waitMessage(TicketPassActivity pass) {
        // The message view is waited on until it is actually on screen, since the answer comes
        // back asynchronously.
        final TextView message = (TextView) pass.findViewById(R.id.view_loading_empty_text);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.isShown();
            }
        });
        return message.getText().toString();
    }

    /**
     * The pass detail of the code's order, opened by searching the code and tapping its row (the
     * search screen and the detail's intent are kept in pass and detailIntent).
     */
    private TicketPassDetailActivity openDetail(String code) {
        pass = openTicketPass();
        PullToRefreshListView list = (PullToRefreshListView) pass.findViewById(R.id.list_view);
        search(pass, code);
        // Exactly one row is expected for a ticket code before its row is tapped.
        waitRows(list, 1);
        click(list, 0);
        detailIntent = waitStarted(pass);
        return Robolectric.buildActivity(TicketPassDetailActivity.class, detailIntent).setup().get();
    }

    /** Scans the code on the scan screen and returns the pass list intent it starts. */
    private static Intent scanToPassList(String code) {
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        try {
            Camera camera = startCamera(controller.get());
            shadowOf(camera).invokePreviewCallback(frame(code));
            // The started intent is returned before the finally block takes the scan screen down.
            return waitStarted(controller.get());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static Camera startCamera(CaptureActivity scan) {
        // The scan screen opens its camera once the preview surface exists. Calling surfaceCreated
        // directly and then idling runs that step.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        idle();
        // The opened camera is read from CameraManager's private field, because preview frames
        // have to be fed into that exact camera.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** A 640x480 NV21 preview frame showing the text as a QR code, or nothing. */
    private static byte[] frame(String text) {
        int width = 640, height = 480;
        // NV21 stores a full-size luma plane followed by a half-size interleaved chroma plane:
        // 640*480 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // The whole buffer is filled with chroma 128, which is colourless; the luma plane is then
        // set to white.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        if (text != null) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Every dark module pixel sets its luma byte to 0, black on white;
                            // only the luma plane carries the code.
                            frame[y * width + x] = 0;
                        }
                    }
                }
            } catch (com.google.zxing.WriterException e) {
                // An encoding failure is turned into an unchecked test failure, since frame is
                // called inside Runnables that cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }
        return frame;
    }

    private static TicketQuantityView quantityView(TicketPassDetailActivity detail, int index) {
        // The container holds one TicketQuantityView per item of the order, in item order.
        return (TicketQuantityView) ((android.view.ViewGroup) detail.findViewById(R.id.ll_ticketType_container)).getChildAt(index);
    }

    /** Confirms the view's pass and returns the toast of the answer. */
    private static String confirm(final TicketQuantityView view) {
        return Host.nextToast(new Runnable() {
            @Override
            public void run() {
                // A checked click, so confirming a disabled button fails the test instead of doing
                // nothing.
                checkedClick(view, R.id.ok_btn);
            }
        });
    }

    /** Clicks like a finger: only a shown, enabled view. */
    private static void checkedClick(View parent, int id) {
        // checkedPerformClick returns false for a view that is not shown or not enabled, without
        // clicking it, so the assert fails wherever a user could not tap.
        assertTrue("clickable " + parent.getResources().getResourceEntryName(id),
                shadowOf((View) parent.findViewById(id)).checkedPerformClick());
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the picker, and the positive button hands the date to the screen's
        // listener; idling then lets any posted update land.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---- lists

    private static ListAdapter data(PullToRefreshListView list) {
        // The inner ListView wraps the adapter to add its header and footer rows, so data counts
        // come from the wrapped adapter.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static int rows(PullToRefreshListView list) {
        return data(list).getCount();
    }

    private static String rowText(PullToRefreshListView list, int row, int id) {
        // A fresh row view is built for that position, so its texts follow the adapter's data even
        // when the row is off screen.
        return text(data(list).getView(row, null, list.getRefreshableView()), id);
    }

    private static void waitRows(final PullToRefreshListView list, final int count) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        });
    }

    private static void waitRefreshDone(final PullToRefreshListView list) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
    }

    /** Taps data row index (the list counts its header row first). */
    private static void click(PullToRefreshListView list, int index) {
        // index + 1 skips the header row.
        list.getRefreshableView().performItemClick(null, index + 1, 0);
    }

    /**
     * A pull-down whose request fails (the network refuses the host), and then one whose answer is
     * intercepted (Host.start's reset dropped the session), each end, so the list can be pulled again.
     */
    private static void pullEnds(PullToRefreshListView list) {
        // Every host name now fails verification, and HttpApi.init is run again with that verifier
        // in place, so the next pull's request fails.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                return false;
            }
        });
        HttpApi.init(app());
        pull(list, true);
        waitRefreshDone(list);
        // Host.start runs again before the second pull, so that pull's answer is handled as an
        // expired session. Each wait only returns once the list has left its refreshing state.
        Host.start();
        pull(list, true);
        waitRefreshDone(list);
    }

    /** Drags the list down (from the start) or up (from the end) and lets go. */
    private static void pull(PullToRefreshListView view, boolean fromStart) {
        assertTrue("pull starts a refresh", pullStarts(view, fromStart));
    }

    private static boolean pullStarts(PullToRefreshListView view, boolean fromStart) {
        // A finger first scrolls the list to that end.
        ListView list = view.getRefreshableView();
        // -1 asks whether the list can still scroll toward its top, 1 toward its bottom.
        int direction = fromStart ? -1 : 1;
        // At most 100 half-screen steps, so a list that never reports reaching its end cannot loop
        // forever.
        for (int i = 0; i < 100 && list.canScrollVertically(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        long now = SystemClock.uptimeMillis();
        // The drag runs from y=400 to 700 for a pull from the top, or to 100 for a pull from the
        // bottom. It goes in five moves, 10 ms apart, all at x=100.
        float start = 400, end = fromStart ? 700 : 100;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, start, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 100, start + (end - start) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, end, 0));
        // Read right after the finger lifts, this shows whether the gesture started a refresh; it
        // stays false at an end with nothing more to load.
        return view.isRefreshing();
    }

    // ---- looper, screens, store

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent waitStarted(final Activity activity) {
        // A one-element array lets the anonymous Callable hand the intent back. Each poll takes
        // the next started intent from the queue until one is there.
        final Intent[] started = new Intent[1];
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static JsonObject order(long orderId) {
        // ticketOrders is a private list in the server's store, read by reflection. The objects
        // returned are the ones the server keeps, so changes made here reach its later answers.
        List<JsonObject> orders = ReflectionHelpers.getField(BackendServer.store(), "ticketOrders");
        for (JsonObject order : orders) {
            if (order.get("orderId").getAsLong() == orderId) {
                return order;
            }
        }
        // An unknown id fails the test rather than returning null.
        throw new AssertionError("no order " + orderId);
    }

    /** The stand-in's stored order item (live: changes show in later answers). */
    private static JsonObject item(long orderItemId) {
        List<JsonObject> orders = ReflectionHelpers.getField(BackendServer.store(), "ticketOrders");
        for (JsonObject order : orders) {
            // Each order's items array is searched in turn, and the first item with a matching id
            // is returned.
            for (JsonElement item : order.getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("orderItemId").getAsLong() == orderItemId) {
                    return item.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no item " + orderItemId);
    }
}
