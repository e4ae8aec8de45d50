/*
 * Opens Splash, OrderFragmentPlus, LineOrderDetailActivity, the product.view screens,
 * RoomStatusFragment and MessageFragment as the app opens them, logs in through Host first and
 * checks the data BackendServer returns and the screens each one starts. Fragments that no tab of
 * MainActivity shows are added by hand into R.id.fragment_container with commitNow, so their views
 * exist at once. Data arrives asynchronously, so every test waits with Host.idleUntil on some
 * visible result before asserting. The helpers at the end read texts and list rows, idle the main
 * looper before picking a view holder, and find calendar day cells. The last two tests check the
 * app.io streams and BulkResponseHandler.Dispatcher with no screen at all.
 */
package com.android.gift.ebooking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsaria.networksdk.handler.BulkResponseHandler;
import com.alsaria.networksdk.response.BulkResponse;
import com.alsaria.networksdk.response.LvmmResponse;
import com.android.gift.ebooking.activity.LineOrderDetailActivity;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.OrderListActivity;
import com.android.gift.ebooking.activity.Splash;
import com.android.gift.ebooking.fragment.MessageFragment;
import com.android.gift.ebooking.fragment.OrderFragmentPlus;
import com.android.gift.ebooking.product.hotel.ui.RoomStatusActivity;
import com.android.gift.ebooking.product.view.HotelGoodsListActivity;
import com.android.gift.ebooking.product.view.HotelProductListActivity;
import com.android.gift.ebooking.product.view.ProductFragment;
import com.android.gift.ebooking.product.view.ProductSearchActivity;
import com.android.gift.ebooking.product.view.RoomStatusFragment;
import com.android.gift.ebooking.product.widget.calendar.horizontal.MonthAdapter;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import app.io.ArrayStream;
import app.io.BufferStream;
import app.io.StreamAdapter;
import app.io.StreamException;
import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older versions' screens and handlers, opened as their code opens them and run
 * through the current classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionsTest {

    @Before
    public void setUp() {
        Host.start();
    }

    // ------------------------------------------------------------------ Splash

    @Test
    public void oldSplashOpensMainForAStoredUserAfterOneSecondAndLoginOtherwise() {
        Host.admin();
        // "N" makes Splash go on to MainActivity for the stored user; "Y" below sends it to login
        // instead.
        PreferenceUtils.putString(Host.app(), "outMain", "N");
        Splash splash = Robolectric.setupActivity(Splash.class);
        // Nothing starts during setup; the next screen is opened only by a task the looper runs
        // once the clock has moved on by a second.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        PreferenceUtils.putString(Host.app(), "outMain", "Y");
        // The user from Host.admin is still stored, so only the "outMain" value can explain why
        // login opens this time.
        splash = Robolectric.setupActivity(Splash.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ OrderFragmentPlus

    @Test
    public void oldOrderHomeShowsTheStandInsCountsAndOpensTheOrderList() {
        // Logged in as the route account with id 1004, which has route orders pending but not
        // hotel ones.
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        OrderFragmentPlus plus = new OrderFragmentPlus();
        // commitNow, so plus.getView() below is not null.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, plus, "plus").commitNow();
        final RecyclerView grid = (RecyclerView) plus.getView().findViewById(R.id.orderfragment_recycler_view);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the first row both to be bound and to show the count that arrives from
                // the backend, 2.
                return grid.findViewHolderForAdapterPosition(0) != null && text(row(grid, 0), R.id.order_menu_count).equals("2");
            }
        });
        // Enabled items first: the route orders (two pending in the store), then hotel and ticket.
        assertEquals("待处理线路订单", text(row(grid, 0), R.id.order_menu_name));
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.order_menu_unavailable).getVisibility());
        assertEquals("待处理酒店订单", text(row(grid, 1), R.id.order_menu_name));
        assertEquals("0", text(row(grid, 1), R.id.order_menu_count));
        // The hotel row shows a count of 0 and its unavailable marker.
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.order_menu_unavailable).getVisibility());

        final View hotel = row(grid, 1);
        // Clicking an unavailable row only shows its name as a toast and starts nothing.
        assertEquals("待处理酒店订单", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                hotel.performClick();
            }
        }));
        row(grid, 0).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        // The route row opens OrderListActivity with type 2.
        assertEquals(2, list.getIntExtra("type", 0));
    }

    // ------------------------------------------------------------------ LineOrderDetailActivity

    @Test
    public void oldRouteOrderDetailShowsAPendingOrderAndAcceptsIt() {
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        // openLineOrder returns once the product name has loaded, so the other fields are filled
        // in by then.
        final LineOrderDetailActivity activity = openLineOrder("21001", "31001");
        assertEquals("线路待处理详情", text(activity.findViewById(R.id.actionbar), R.id.view_action_bar_title));
        assertEquals("2027-01-05", text(activity, R.id.visitDateText));
        assertEquals("赵磊/13700000001", text(activity, R.id.contactText));
        // One line joins each price item with a semicolon: two adults, one child and one room
        // difference.
        assertEquals("成人2份;儿童1份; 房差1份; ", text(activity, R.id.priceText));
        // Visitor views are tagged by position, "userView0", "userView1" and so on; the second
        // visitor is labelled by its index.
        assertEquals("护照", text(activity.findViewById(R.id.userContainer).findViewWithTag("userView0"), R.id.idTypeText));
        assertEquals("游客2", text(activity.findViewById(R.id.userContainer).findViewWithTag("userView1"), R.id.visitorIndexText));
        // A new order shows the panel found by its numeric id, not the cancel panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(2131493017).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomCancelLayout).getVisibility());

        // The accept button opens a dialog; the memo typed into it is sent along with the
        // acceptance.
        activity.findViewById(R.id.acceptButtonConfirmed).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dnt_cfm_ptx)).setText("已确认出团");
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_cfm_bt).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // 100 is the result code the activity sets before finishing after a successful accept.
        assertEquals(100, shadowOf(activity).getResultCode());
        // The backend's certify record shows the effect: status ACCEPT and the typed memo.
        assertEquals("ACCEPT", BackendServer.store().certify("31001").get("certifStatus").getAsString());
        assertEquals("已确认出团", BackendServer.store().certify("31001").get("memo").getAsString());
    }

    @Test
    public void oldRouteOrderDetailShowsAnOrderWithoutAMemoWhole() {
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        LineOrderDetailActivity activity = openLineOrder("21003", "31003");
        // An order with no memo shows an empty memo text and the rest of the screen still fills
        // in.
        assertEquals("", text(activity, R.id.memoText));
        assertEquals("新订单", text(activity, R.id.certifTypeTitleText));
        assertEquals("游客1", text(activity.findViewById(R.id.userContainer).findViewWithTag("userView0"), R.id.visitorIndexText));
    }

    @Test
    public void oldRouteOrderDetailRejectsACancelEnquiryAndOffersRetryForAnUnknownOrder() {
        Host.login("route", "1004", "EBK1004", false, "41", "40");
        final LineOrderDetailActivity activity = openLineOrder("21002", "31002");
        // 21002 is a cancel enquiry, so the cancel panel shows instead of the accept panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomCancelLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(2131493017).getVisibility());
        activity.findViewById(R.id.cancelButtonConfirmed2).performClick();
        // The dialog is submitted without typing a memo.
        ShadowDialog.getLatestDialog().findViewById(R.id.sub_cfm_bt).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("REJECT", BackendServer.store().certify("31002").get("certifStatus").getAsString());

        // An order of another category is not found: the retry view and the code's message.
        final LineOrderDetailActivity missing = Robolectric.buildActivity(LineOrderDetailActivity.class, lineOrder("22001", "32001")).setup().get();
        final View error = missing.findViewById(R.id.view_loading_error);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.isShown();
            }
        });
        // The latest dialog's message view holds the query-failure text.
        assertEquals("数据查询失败", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
    }

    // ------------------------------------------------------------------ product.view

    @Test
    public void oldProductHomeOpensTheOldHotelListWhichPagesAndOpensAProductsGoods() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ProductFragment home = new ProductFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, home, "oldProducts").commitNow();
        RecyclerView grid = (RecyclerView) home.getView().findViewById(R.id.rv_products);
        // Six product categories; the one in row 1 opens HotelProductListActivity.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals("跟团游", text(row(grid, 1), R.id.tvLabel));
        row(grid, 1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HotelProductListActivity.class.getName(), next.getComponent().getClassName());
        home.getView().findViewById(R.id.lt_search_entry).performClick();
        assertEquals(ProductSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The intent the home screen sent is used to build the list, so the list gets exactly the
        // extras it was given.
        HotelProductListActivity list = Robolectric.buildActivity(HotelProductListActivity.class, next).setup().get();
        RecyclerView products = ((PullToRefreshRecyclerView) list.findViewById(R.id.rv_list)).getRefreshableView();
        // The first page fills ten rows; onLoadMore, called directly, must add the remaining two
        // and so reach twelve, appending rather than replacing.
        waitForCount(products, 10);
        assertEquals("示例湖滨大酒店", text(row(products, 0), R.id.tvTitle));
        list.onLoadMore();
        waitForCount(products, 12);
        row(products, 0).performClick();
        Intent goods = shadowOf(list).getNextStartedActivity();
        assertEquals(HotelGoodsListActivity.class.getName(), goods.getComponent().getClassName());
        // The extras carry the clicked product's id and audit status on to the goods list.
        assertEquals("3001", goods.getStringExtra("productId"));
        assertEquals("AUDITPASS", goods.getStringExtra("auditStatus"));
    }

    @Test
    public void oldProductSearchRefusesAnEmptyNameAndListsTheMatches() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        ProductSearchActivity activity = Robolectric.setupActivity(ProductSearchActivity.class);
        final View search = activity.findViewById(R.id.tv_action);
        // An empty query is refused with a toast and sends no request.
        assertEquals("请输入搜索内容", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                search.performClick();
            }
        }));
        ((EditText) activity.findViewById(R.id.view_search_edit)).setText("快捷");
        search.performClick();
        RecyclerView products = ((PullToRefreshRecyclerView) activity.findViewById(R.id.prl_product_search)).getRefreshableView();
        // The query matches two products; the second one's id, 3008, goes on to the goods list.
        waitForCount(products, 2);
        assertEquals("示例城市快捷酒店(会展店)", text(row(products, 1), R.id.tvTitle));
        row(products, 1).performClick();
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelGoodsListActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("3008", goods.getStringExtra("productId"));
    }

    @Test
    public void oldProductSearchEndsALoadMoreThatFailsOffline() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        ProductSearchActivity activity = Robolectric.setupActivity(ProductSearchActivity.class);
        ((EditText) activity.findViewById(R.id.view_search_edit)).setText("示例");
        activity.findViewById(R.id.tv_action).performClick();
        PullToRefreshRecyclerView list = (PullToRefreshRecyclerView) activity.findViewById(R.id.prl_product_search);
        // A full first page of ten rows, so scrolling to the end asks for more.
        waitForCount(list.getRefreshableView(), 10);
        // With no active network, the load-more request fails before it is sent.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getRefreshableView().scrollBy(0, 100000);
        assertEquals("未连接到网络，请检查网络设置", text(activity, R.id.view_loading_error_text));
        // The pull-to-refresh list must also stop refreshing, not stay in its loading state.
        assertFalse(list.isRefreshing());
    }

    @Test
    public void oldGoodsListShowsTheGoodsAndOpensTheRoomStatusScreen() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        HotelGoodsListActivity activity = Robolectric.buildActivity(HotelGoodsListActivity.class,
                new Intent(Host.app(), HotelGoodsListActivity.class).putExtra("productId", "3001")
                        .putExtra("productName", "示例湖滨大酒店").putExtra("auditStatus", "AUDITPASS")).setup().get();
        RecyclerView goods = (RecyclerView) activity.findViewById(R.id.rv_list);
        // Product 3001 has three goods; row 1 is goods 5002.
        waitForCount(goods, 3);
        assertEquals("示例湖滨大酒店", text(activity, R.id.tv_productName));
        row(goods, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomStatusActivity.class.getName(), next.getComponent().getClassName());
        // RoomStatusActivity gets everything in one "bundle" extra, not as separate extras.
        Bundle bundle = next.getBundleExtra("bundle");
        assertEquals("5002", bundle.getString("goodsId"));
        assertEquals("1", bundle.getString("categoryId"));
        assertEquals("AUDITPASS", bundle.getString("auditStatus"));
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void oldRoomStatusEditsOneDaysStockAndShowsItAfterReload() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        // The same yyyy-MM-dd form the calendar's days carry, so it matches
        // adapter.getDay(p).getDate().
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        RoomStatusActivity activity = openOldRoomStatus("5002", today);
        View content = activity.findViewById(R.id.layout_content);
        // The month title is built from the date's year characters, then 年, then its two month
        // characters, then 月.
        assertEquals(today.substring(0, 4) + "年" + today.substring(5, 7) + "月", text(content, R.id.month_title_view));
        assertEquals("余3", text(dayCell(activity, today), R.id.tvStock));

        // Clicking a day opens the edit panel with that day's stock, 3 rooms.
        dayCell(activity, today).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.save_button).getVisibility());
        assertEquals("3间", text(content, R.id.stock_count_text));
        assertEquals("紧张", text(content, R.id.stock_status_text));
        ((EditText) content.findViewById(R.id.stock_count_edit_text)).setText("5");
        // Typed 5, then the increase button adds one, so 6 is saved; the reload below must show 6.
        content.findViewById(R.id.increase_btn).performClick();
        final View save = content.findViewById(R.id.save_button);
        assertEquals("提交成功", Host.nextToast(new Runnable() {
            @Override
            public void run() {
                save.performClick();
            }
        }));
        // A successful save shows the success toast and closes the screen.
        assertTrue(activity.isFinishing());

        // Opened afresh, so the 6 must come from the backend rather than from the edited view.
        activity = openOldRoomStatus("5002", today);
        assertEquals("余6", text(dayCell(activity, today), R.id.tvStock));
        assertEquals("紧张", text(dayCell(activity, today), R.id.tvStatus));
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void oldRoomStatusStartsAfreshWhenALaterDayFollowsARangeOverTwoMonths() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        // The first page shown is next month, since the date opened with is next month's 20th.
        RoomStatusActivity activity = openOldRoomStatus("5002", monthDay(1, 20));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        dayCell(activity, monthDay(1, 20)).performClick();
        // A swipe to the next month.
        pager.setCurrentItem(1);
        dayCell(activity, monthDay(2, 3)).performClick();
        dayCell(activity, monthDay(2, 5)).performClick();
        // The first two clicks make a range over two months; the third, later day must start a new
        // selection of one day rather than extend it.
        assertEquals(1, ((MonthAdapter) pager.getAdapter()).getSelectedCount());
    }

    // ------------------------------------------------------------------ MessageFragment

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void oldMessagePagerShowsTheAnnouncements() {
        Host.admin();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        final MessageFragment messages = new MessageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, messages, "messages").commitNow();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // find only matches shown views, so this waits until the announcement is actually
                // on screen.
                return find(messages.getView(), "关于元旦假期订单处理的通知") != null;
            }
        });
        List<Fragment> pages = messages.getChildFragmentManager().getFragments();
        // The child fragment manager holds the pager's pages; the first one is NotifyFragment.
        assertTrue(pages.get(0) instanceof com.android.gift.ebooking.fragment.NotifyFragment);
        assertNotNull(find(pages.get(0).getView(), "系统升级公告"));

        // Its view made again (detached and attached, as when it comes back from the back stack),
        // it still has its two pages.
        main.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        // The recreated view's pager must still report two pages.
        assertEquals(2, ((ViewPager) messages.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest dialog is no longer showing before the test ends.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    // ------------------------------------------------------------------ app.io and the bulk handler

    @Test
    public void byteStreamsReadWhatWasWrittenAndReportTheirEnds() throws Exception {
        // 12 bytes are written to a stream built with 2, so the buffer must grow as it is written
        // to.
        BufferStream buffer = new BufferStream(2);
        buffer.write("hello ".getBytes("UTF-8"), 0, 6);
        // Six bytes from offset 1 of "streams", which is "treams", giving 6 + 6 = 12 bytes.
        buffer.write("streams".getBytes("UTF-8"), 1, 6);
        assertEquals(12, buffer.size());
        byte[] read = new byte[12];
        assertEquals(12, buffer.readFully(read, 0, 12));
        assertEquals("hello treams", new String(read, "UTF-8"));
        try {
            // The stream is already drained, so readFully must throw rather than return a short
            // count.
            buffer.readFully(read, 0, 1);
            fail("a drained stream must refuse a full read");
        } catch (StreamException expected) {
            assertTrue(expected.getMessage().contains("only got 0 bytes"));
        }

        ArrayStream array = new ArrayStream();
        // Offset 2 and length 5 give "23456"; skipping one leaves "3456", so a read asking for 8
        // returns 4.
        array.setRange("0123456789".getBytes("UTF-8"), 2, 5);
        array.skip(1);
        byte[] part = new byte[8];
        assertEquals(4, array.read(part, 0, 8));
        assertEquals("3456", new String(part, 0, 4, "UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamAdapter adapter = new StreamAdapter(out);
        // The first five bytes of the earlier read, "hello", are passed through to the wrapped
        // output stream.
        adapter.write(read, 0, 5);
        assertEquals("hello", out.toString("UTF-8"));
        try {
            // Built with only an output stream, so any read throws StreamException with this
            // message.
            adapter.read(part, 0, 1);
            fail("no input stream to read");
        } catch (StreamException expected) {
            assertEquals("Cannot read from null inputStream", expected.getMessage());
        }
    }

    @Test
    public void bulkHandlerSavesTheBodyUnderTheUrlsNameAndRenamesASecondCopy() throws Exception {
        File dir = new File(Host.app().getCacheDir(), "bulk");
        // Either it is made now or it is left from an earlier run; both are accepted.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        final List<BulkResponse> saved = new ArrayList<BulkResponse>();
        BulkResponseHandler handler = new BulkResponseHandler() {
            @Override
            public void onSuccess(BulkResponse response) {
                saved.add(response);
            }

            @Override
            public void onFailure(LvmmResponse response) {
                throw new AssertionError("download failed: " + response);
            }
        };
        // A real OkHttpClient whose calls go to the download URL that BackendServer answers.
        OkHttpClient client = new OkHttpClient();
        for (int i = 1; i <= 2; i++) {
            // A final copy of the loop counter is needed for the anonymous Callable.
            final int count = i;
            client.newCall(new Request.Builder().url("https://download.ebooking.example/download/ebooking.apk").build())
                    .enqueue(new BulkResponseHandler.Dispatcher(handler, i, dir, false, true));
            // Waits for each download before starting the next, so the first always gets the plain
            // name.
            Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return saved.size() == count;
                }
            });
        }
        assertEquals(new File(dir, "ebooking.apk"), saved.get(0).getFile());
        // The second copy of the same name gets " (0)" put before its extension.
        assertEquals(new File(dir, "ebooking (0).apk"), saved.get(1).getFile());
        // Both files must be whole zip archives whose version.properties names 4.0.0.
        for (BulkResponse response : saved) {
            ZipFile apk = new ZipFile(response.getFile());
            ByteArrayOutputStream version = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            java.io.InputStream in = apk.getInputStream(apk.getEntry("version.properties"));
            while ((n = in.read(chunk)) != -1) {
                version.write(chunk, 0, n);
            }
            apk.close();
            assertTrue(version.toString("UTF-8").contains("versionName=4.0.0"));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Intent lineOrder(String orderId, String certifId) {
        // Every line order opens with certifStatus "CREATE"; the ids choose which order the
        // backend returns.
        return new Intent(Host.app(), LineOrderDetailActivity.class).putExtra("orderId", orderId)
                .putExtra("certifId", certifId).putExtra("certifStatus", "CREATE");
    }

    private static LineOrderDetailActivity openLineOrder(String orderId, String certifId) {
        final LineOrderDetailActivity activity = Robolectric.buildActivity(LineOrderDetailActivity.class, lineOrder(orderId, certifId)).setup().get();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The three route orders opened with this helper all have this product name, so it
                // shows their details have loaded.
                return text(activity, R.id.productNameText).equals("示例古城三日游(标准团)");
            }
        });
        return activity;
    }

    /**
     * RoomStatusActivity, the screen the goods list opens, with the old room-status fragment in
     * its place; waits until the old calendar shows date.
     */
    private static RoomStatusActivity openOldRoomStatus(String goodsId, final String date) {
        // The same keys the goods list puts in its bundle, plus supplierId and productId.
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("supplierId", "2001");
        bundle.putString("categoryId", "1");
        bundle.putString("productId", "3001");
        bundle.putString("auditStatus", "AUDITPASS");
        final RoomStatusActivity activity = Robolectric.buildActivity(RoomStatusActivity.class,
                new Intent(Host.app(), RoomStatusActivity.class).putExtra("bundle", bundle)).setup().get();
        // The activity's own fragment is replaced with RoomStatusFragment made from the same
        // bundle, and commitNow puts it in place before the wait.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.ebk_fragment_container, RoomStatusFragment.newInstance(bundle)).commitNow();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls findDayCell, which returns null until the fragment and a cell for this
                // date have been laid out.
                return findDayCell(activity, date) != null;
            }
        });
        return activity;
    }

    /** The shown cell of date in the old calendar's month pages. */
    private static View findDayCell(FragmentActivity activity, String date) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.ebk_fragment_container);
        // Returns null instead of throwing while the fragment is not there yet, so it can be
        // polled from idleUntil.
        if (!(fragment instanceof RoomStatusFragment) || fragment.getView() == null) {
            return null;
        }
        ViewGroup pager = (ViewGroup) fragment.getView().findViewById(R.id.view_pager);
        // Only month pages the ViewPager has created are searched, so a date in a far month is not
        // found until its page is created.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) pager.getChildAt(i).findViewById(R.id.calendar_recyclerView);
            com.android.gift.ebooking.product.hotel.view.calendar.CalendarAdapter adapter =
                    (com.android.gift.ebooking.product.hotel.view.calendar.CalendarAdapter) grid.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getItemCount(); p++) {
                // Only days of type 10 are matched, so another entry with the same date is
                // skipped.
                if (date.equals(adapter.getDay(p).getDate()) && adapter.getDay(p).getType() == 10) {
                    RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(p);
                    // Null when the matching position has no view holder, which happens when it is
                    // not laid out.
                    return holder == null ? null : holder.itemView;
                }
            }
        }
        return null;
    }

    private static View dayCell(FragmentActivity activity, String date) {
        // Idles first so any rebinding a previous click queued has run before the cell is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View cell = findDayCell(activity, date);
        assertNotNull("no cell shown for " + date, cell);
        return cell;
    }

    /** The given day of the month that is months after this one. */
    private static String monthDay(int months, int dayOfMonth) {
        // On the 31st of a month, monthDay(2, 3) moves to the 1st, then two months ahead, then
        // gives that month's 3rd.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static void waitForCount(final RecyclerView list, final int count) {
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the count and a bound first row are needed, since row() reads view holders
                // right away.
                return list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws NullPointerException if the position has no bound view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches the whole window, so views outside the content view such as the action bar are
        // found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A shown TextView under root with exactly this text, or null. */
    private static View find(View root, String value) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // subtree is skipped whole.
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && value.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first over the children in order; the first match found is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
