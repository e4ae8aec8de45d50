/*
 * Robolectric tests that drive MainActivity's notify and mine tabs, and the screens they open,
 * against BackendServer, checking views, stored preferences, toasts, started intents and what the
 * server keeps. Each test starts from Host.start in setUp, then Host.admin or Host.login. Because
 * answers arrive asynchronously, tests wait with Host.idleUntil on a condition or take the toast
 * an action brings with Host.nextToast. Helpers click tabs, read texts, wait for list rows or
 * stored alert times, drag WheelViews with synthetic touches, and play the system's part in
 * binding and starting DownloadFileService. One test serves its own files from a local HttpServer
 * to control the response length.
 */
package com.android.gift.ebooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.gift.ebooking.activity.AboutActivity;
import com.android.gift.ebooking.activity.FeedbackActivity;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.NotifyDetailActivity;
import com.android.gift.ebooking.activity.SettingNotifyTimeActivity;
import com.android.gift.ebooking.fragment.NotifyFragment;
import com.android.gift.ebooking.push2.PushStarter;
import com.android.gift.ebooking.utils.DownloadFileService;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.ProgressListener;
import com.android.gift.ebooking.utils.SpUtils;
import com.android.gift.ebooking.view.dialog.LoadingDialog;
import com.android.gift.ebooking.view.pickview.WheelView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab and the account tab (logout, push toggle, alert times, feedback,
 * about and update) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The address the update offer should carry. The about test compares the zip entries it serves
     * with those of the saved file.
     */
    private static final String APK_URL = "https://download.ebooking.example/download/ebooking.apk";

    @Before
    public void setUp() {
        Host.start();
    }

    // ------------------------------------------------------------------ the two tabs

    @Test
    public void notifyTabPagesRefreshesAndOpensDetail() {
        // Waiting for the badge first makes sure Main's start-up reads are in before the tab is
        // opened.
        Host.admin();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Nothing read yet here, 12 announcements there.
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge(main);
            }
        });
        // tab clicks the button and idles the looper before looking the fragment up by its tag.
        final NotifyFragment notify = (NotifyFragment) tab(main, R.id.notify_btn, "notifyFragment");
        final PullToRefreshListView list = (PullToRefreshListView) notify.getView().findViewById(R.id.list);
        final ListView rows = list.getRefreshableView();
        // Ten is a full first page. Child 1 is the first announcement, because the list's header
        // occupies child 0.
        waitForRows(rows, 10);
        assertEquals("关于元旦假期订单处理的通知", ((TextView) rows.getChildAt(1).findViewById(R.id.msg_tv)).getText().toString());
        assertEquals("26-12-15", ((TextView) rows.getChildAt(1).findViewById(R.id.time_tv)).getText().toString());

        // Pulling up (the list's call to its listener) asks for page 2: the last two, and the end.
        String toast = Host.nextToast(new Runnable() {
            public void run() {
                notify.onPullUpToRefresh(list);
            }
        });
        waitForRows(rows, 12);
        assertEquals("没有更多数据了", toast);
        // Pulling down starts again from page 1.
        notify.onPullDownToRefresh(list);
        // Back to ten rows, and isRefreshing false shows the pull-down's refresh state ended when
        // its answer landed.
        waitForRows(rows, 10);
        assertFalse(list.isRefreshing());

        // A row opens its announcement, which then counts as read.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        // getNextStartedActivity removes the intent from the queue, so it is kept here and reused
        // for receiveResult below.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9001", open.getStringExtra("announcementId"));
        // The detail screen is built from the very intent the row started, and the wait covers its
        // own request.
        final NotifyDetailActivity detail = Robolectric.buildActivity(NotifyDetailActivity.class, open).setup().get();
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.title).length() > 0;
            }
        });
        assertEquals("关于元旦假期订单处理的通知", text(detail, R.id.title));
        assertEquals("2026-12-15 10:00:00", text(detail, R.id.end_time));
        assertEquals("元旦期间请各供应商及时确认订单。", text(detail, R.id.content).trim());
        detail.finish();
        // The read count and row dots are checked only after the result is delivered and the
        // looper idled, so the tab's updates have run.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One of 12 read: row 1's dot hides, row 2's stays, and the badge still shows, since not
        // all are read.
        assertEquals(1, SpUtils.getInt(main, "notify_count"));
        assertEquals(View.INVISIBLE, rowDot(rows, 1));
        assertEquals(View.VISIBLE, rowDot(rows, 2));
        assertTrue(badge(main));
    }

    @Test
    public void mineShowsUserOpensLinksAndLogsOut() {
        Host.admin();
        PreferenceUtils.putString(Host.app(), "userName", "admin");
        // The session id is taken before logout clears it, so the server can be checked for it
        // afterwards.
        final String session = PreferenceUtils.getStringOrNull(Host.app(), "lvsessionid");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        assertEquals("admin", text(mine.getView(), R.id.user_name));

        // The protocol links open in a browser when there is one.
        for (int type = 1; type <= 2; type++) {
            // Each pass registers a browser activity for that type's exact view intent before
            // clicking its row, so the click has something to resolve to.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "org.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.ebooking.example/protocol?type=" + type)), browser);
            mine.getView().findViewById(type == 1 ? R.id.layout_protocol_1 : R.id.layout_protocol_2).performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://api.ebooking.example/protocol?type=" + type, link.getDataString());
        }

        // Logout starts LoginActivity, finishes Main and leaves empty strings, not nulls, under
        // userID and lvsessionid.
        mine.getView().findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getStringOrNull(Host.app(), "userID"));
        assertEquals("", PreferenceUtils.getStringOrNull(Host.app(), "lvsessionid"));
        // The server drops the session asynchronously, so the test idles until sessionUser no
        // longer finds it.
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return BackendServer.store().sessionUser(session) == null;
            }
        });
    }

    @Test
    public void pushToggleIsStoredAndTurnsMiPushOffAndOn() {
        Host.admin();
        // Registers push before the screen starts; a non-null reg id is the precondition for the
        // toggle checks.
        PushStarter.init(Host.app());
        assertNotNull(MiPushClient.getRegId(Host.app()));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        final ToggleButton toggle = (ToggleButton) mine.getView().findViewById(R.id.notify_toggle);
        assertTrue(toggle.isChecked());
        // The toggle sends the alert time that Main reads from the stand-in (real-time for admin).
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getBooleanOrFalse(Host.app(), "isRealTimeNotify");
            }
        });

        // Off: toggleState is read with default true, so only a stored false passes, and
        // deliverMessage is refused.
        toggle.performClick();
        assertFalse(PreferenceUtils.getBooleanWithDefault(Host.app(), "toggleState", true));
        assertFalse(MiPushClient.deliverMessage(Host.app(), new MiPushMessage(), false));

        // Turning it on again resumes push and sends the alert time. (PushTest shows the next
        // start registering as the stored toggle says.)
        String toast = Host.nextToast(new Runnable() {
            public void run() {
                toggle.performClick();
            }
        });
        assertEquals("设置成功", toast);
        // Read with default false this time, so only a stored true passes, and messages are
        // delivered again.
        assertTrue(PreferenceUtils.getBooleanWithDefault(Host.app(), "toggleState", false));
        assertTrue(MiPushClient.deliverMessage(Host.app(), new MiPushMessage(), false));
    }

    @Test
    public void notifyTabLeftWhileItsAnswerIsOnTheWayClosesQuietly() throws Exception {
        // No assertions of its own: the test passes as long as nothing thrown escapes
        // leaveAsAnswerArrives.
        Host.admin();
        final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return badge(screen.get());
            }
        });
        final NotifyFragment notify = (NotifyFragment) tab(screen.get(), R.id.notify_btn, "notifyFragment");
        waitForRows(((PullToRefreshListView) notify.getView().findViewById(R.id.list)).getRefreshableView(), 10);
        // A pull asks again; the answer comes just as the user leaves.
        Host.leaveAsAnswerArrives(screen, new Runnable() {
            public void run() {
                notify.onPullDownToRefresh(null);
            }
        });
    }

    @Test
    public void accountTabLeftWhileTheToggleAnswerIsOnTheWayClosesQuietly() throws Exception {
        Host.admin();
        final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Both start-up results are waited for before the toggle is touched, so they are already
        // in when the screen is left.
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceUtils.getBooleanOrFalse(Host.app(), "isRealTimeNotify") && badge(screen.get());
            }
        });
        Fragment mine = tab(screen.get(), R.id.mine_btn, "mineFragment");
        final ToggleButton toggle = (ToggleButton) mine.getView().findViewById(R.id.notify_toggle);
        // The first click turns push off. The second, inside leaveAsAnswerArrives, turns it on and
        // sends the alert time.
        toggle.performClick();
        // Turned on again, the alert time is sent; its answer comes just as the user leaves.
        Host.leaveAsAnswerArrives(screen, new Runnable() {
            public void run() {
                toggle.performClick();
            }
        });
    }

    @Test
    public void alertTimesAreSavedAndReadBack() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Main's start-up read is done once the preferences hold 8 and 20.
        waitForAlertTime(8, 20);
        final Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        assertEquals("8点-20点", text(mine.getView(), R.id.notify_time_text));

        // A range: the wheels start at the stored hours; 9 to 24 (the end wheel's first item) is
        // sent and kept.
        SettingNotifyTimeActivity setting = openNotifyTime(main, mine);
        assertEquals("8:00", text(setting, R.id.startTime));
        assertEquals("20:00", text(setting, R.id.endTime));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.endCheck).getVisibility());
        // A drag of 1 item moves the start wheel from 8 to 9. A drag of -20 items pulls the end
        // wheel back until moveTo clamps scrollY at 0, its first row.
        turn((WheelView) setting.findViewById(R.id.startTimeWheel), 1);
        turn((WheelView) setting.findViewById(R.id.endTimeWheel), -20);
        assertEquals("9:00", text(setting, R.id.startTime));
        assertEquals("24:00", text(setting, R.id.endTime));
        backToMine(main, setting, "9点-24点");
        // A fresh Main has to restore 9 to 24, not real-time, from the server.
        readBackInNewMain(false, 9, 24);

        // Reopened, 24 stands on the end wheel's first item. The real-time row (endTimeRow) turns
        // real-time on and ticks itself.
        setting = openNotifyTime(main, mine);
        // Reopened from the stored 24, the end wheel sits on index 0.
        assertEquals(0, ((WheelView) setting.findViewById(R.id.endTimeWheel)).getCurrentItem());
        setting.findViewById(R.id.endTimeRow).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.startCheck).getVisibility());
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.endCheck).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.notifyHintContainer).getVisibility());
        backToMine(main, setting, "实时提醒");
        // Switching to real-time leaves the local end hour at 24, while the read back below
        // expects 0 and 0 with real-time on.
        assertEquals(24, PreferenceUtils.getIntWithDefault(Host.app(), "endNotifyTime", -1));
        readBackInNewMain(true, 0, 0);
    }

    @Test
    public void toggleWithNoStoredAlertTimeSendsWhatTheTabShows() {
        Host.login("hotel", "1002", "EBK1002", false, "21", "20");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitForAlertTime(8, 20);
        // As if Main's read had failed: nothing stored, so the tab shows real-time alerts.
        Host.app().getSharedPreferences(PreferenceUtils.preferenceFileName, 0).edit().remove("isRealTimeNotify")
                .remove("startNotifyTime").remove("endNotifyTime").commit();
        Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        // With the keys removed, the tab falls back to the real-time label.
        assertEquals("实时提醒", text(mine.getView(), R.id.notify_time_text));
        final ToggleButton toggle = (ToggleButton) mine.getView().findViewById(R.id.notify_toggle);
        // First click off, second on. The second sends what the tab shows, real-time, and brings
        // the success toast.
        toggle.performClick();
        assertEquals("设置成功", Host.nextToast(new Runnable() {
            public void run() {
                toggle.performClick();
            }
        }));
        // The server now answers real-time with hours 0 and 0.
        readBackInNewMain(true, 0, 0);
    }

    @Test
    public void feedbackRefusesShortTextAndSendsAValidOne() {
        Host.admin();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        mine.getView().findViewById(R.id.feedback).performClick();
        final Intent open = shadowOf(main).getNextStartedActivity();
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.etContent);
        ((EditText) feedback.findViewById(R.id.etPhone)).setText("13800138000");

        // Empty content, then three characters, both keep the screen open with a tip. Nine
        // characters pass the five-character minimum.
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请填写反馈意见", text(feedback, R.id.tvContentTip));
        content.setText("太慢了");
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals("内容不少于5个字", text(feedback, R.id.tvContentTip));
        assertFalse(feedback.isFinishing());

        content.setText("订单列表加载太慢了");
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals(View.GONE, feedback.findViewById(R.id.tvContentTip).getVisibility());
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        // Exactly one entry is kept, with content and mobileNumber as typed.
        List<JsonObject> kept = BackendServer.store().feedback();
        assertEquals(1, kept.size());
        assertEquals("订单列表加载太慢了", kept.get(0).get("content").getAsString());
        assertEquals("13800138000", kept.get(0).get("mobileNumber").getAsString());
        // The thanks toast is expected once main receives the feedback screen's result.
        assertEquals("感谢您的反馈！", Host.nextToast(new Runnable() {
            public void run() {
                shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
            }
        }));
    }

    @Test
    public void aboutShowsChannelAndUpdatesToTheNewerVersion() throws Exception {
        Host.admin();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Fragment mine = tab(main, R.id.mine_btn, "mineFragment");
        mine.getView().findViewById(R.id.about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The channel shown on the about screen.
        assertEquals("official", text(about, R.id.tv_channel_id));

        // The archive at the save path reads as this app with its own signature, as a real
        // update would (Robolectric can't read signatures from a file).
        File apk = new File(Environment.getExternalStorageDirectory(), "apks/ebooking_35.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = about.getPackageName();
        archive.signatures = new Signature[]{new Signature("0102")};
        shadowOf(about.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The installed package is given the same Signature as the archive, so the two compare
        // equal.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).signatures = archive.signatures;

        // The offer carries the release notes, and a visible cancel button marks it as not forced.
        AlertDialog offer = checkUpdate(about);
        assertEquals("1. 订单列表支持按游玩日期搜索\n2. 修复若干问题", shadowOf(offer).getMessage().toString());
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The download is done when its progress dialog closes.
        final ProgressDialog progress = acceptUpdate(offer, APK_URL);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // Entry names and contents are compared in order, two arrays per entry, rather than the
        // files' raw bytes.
        assertArrayEquals(entries(new URL(APK_URL).openStream()), entries(new FileInputStream(apk)));

        // The install intent carries the package-archive type, a fileProvider content URI for the
        // saved file, and read permission for the installer.
        Intent install = nextStartedWith(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.android.gift.ebooking.fileProvider/apks/ebooking_35.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadStartedWithoutTheDialogStillEnds() {
        // Started straight away, with no dialog, listener or visible progress, yet the service has
        // to stop itself.
        final ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class,
                new Intent().putExtra("updateUrl", APK_URL)).create().startCommand(0, 1);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
    }

    @Test
    public void downloadProgressStays0To100WithoutALengthOrPast21Mb() throws Exception {
        // Served here, as the stand-in always sends a length: no length, or 22 MB with one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // 22 << 20 is 23068672 bytes, 22 MB. Any other path gets 4096 bytes.
                int size = exchange.getRequestURI().getPath().endsWith("big.apk") ? 22 << 20 : 4096;
                // A length of 0 makes the JDK server send the body chunked, without a
                // Content-Length, so the small file has no known length. The big one declares its
                // real size.
                exchange.sendResponseHeaders(200, size == 4096 ? 0 : size);
                exchange.getResponseBody().write(new byte[size]);
                exchange.close();
            }
        });
        server.start();
        try {
            for (String name : new String[]{"small.apk", "big.apk"}) {
                final List<Integer> shown = new ArrayList<Integer>();
                ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class,
                        new Intent().putExtra("updateUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)).create();
                // Progress is made visible and the listener attached before startCommand, so every
                // value reported is recorded.
                service.get().setProgressVisible(true);
                service.get().setProgressListener(new ProgressListener() {
                    public void onProgress(int progress) {
                        shown.add(progress);
                    }
                });
                service.startCommand(0, 1);
                Host.idleUntil(new Callable<Boolean>() {
                    public Boolean call() {
                        return shown.contains(100);
                    }
                });
                // Every value seen, not just the last, must lie in 0 to 100; the message names the
                // file and lists all values on failure.
                for (int progress : shown) {
                    assertTrue(name + " " + shown, progress >= 0 && progress <= 100);
                }
            }
        } finally {
            // Stopped without delay, in finally, so the port is freed even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadCanBeStartedAgain() {
        // A host that does not resolve, so every start fails and hands the address to a browser.
        String missing = "https://nowhere.ebooking.example/download/ebooking.apk";
        final ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class,
                new Intent().putExtra("updateUrl", missing)).create();
        for (int start = 1; start <= 2; start++) {
            // Start ids 1 and 2 on the same service instance.
            service.startCommand(0, start);
            assertEquals(missing, nextStartedWith(Intent.ACTION_VIEW).getDataString());
            Host.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The private downloadTask is read by reflection. The wait lets each attempt's
                    // task finish before the next start, so the second start meets a finished
                    // task.
                    AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(service.get(), "downloadTask");
                    return task.getStatus() == AsyncTask.Status.FINISHED;
                }
            });
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void badgeGoesWhenAllAreRead() {
        Host.admin();
        // MainActivityTest shows the badge while fewer are read; with all 12 read it goes.
        SpUtils.putInt(Host.app(), "notify_count", 12);
        // Created only (no idling), so the badge is set before the answer lands.
        final MainActivity all = Robolectric.buildActivity(MainActivity.class).create().get();
        // The badge is forced on first, so the wait can only pass once the answer turns it off.
        all.setTabBadge(2, true);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !badge(all);
            }
        });
    }

    @Test
    public void updateDecisionFollowsVersionCodes() {
        final AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The app is version 35: the same code is up to date, whatever else is said.
        BackendServer.store().setLatestVersion(35, true, APK_URL);
        // Equal version codes give the up-to-date toast.
        String toast = Host.nextToast(new Runnable() {
            public void run() {
                checkUpdateClick(about);
            }
        });
        assertEquals("当前为最新版本", toast);
        // No dialog is left showing after the up-to-date answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // One more is newer; a forced offer has no cancel button and stays on back.
        BackendServer.store().setLatestVersion(36, true, APK_URL);
        // 36 is newer than 35, so an offer appears.
        AlertDialog offer = checkUpdate(about);
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(offer).isCancelable());
        // Not cancelable, so back leaves it showing.
        offer.onBackPressed();
        assertTrue(offer.isShowing());
    }

    @Test
    public void failedDownloadReportsFailure() {
        String missing = "https://nowhere.ebooking.example/download/ebooking.apk";
        // A newer, non-forced version whose download address cannot be reached.
        BackendServer.store().setLatestVersion(40, false, missing);
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        final ProgressDialog progress = acceptUpdate(checkUpdate(about), missing);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a not-yet-set message into "null", so the loop keeps
                // waiting instead of failing.
                return "下载出错".equals(String.valueOf(shadowOf(progress).getMessage()));
            }
        });
        // On failure the dialog stays up with the error message and becomes cancelable, so the
        // user can close it.
        assertTrue(progress.isShowing());
        assertTrue(shadowOf(progress).isCancelable());
        // The address is handed to a browser instead, and nothing is left at the save path.
        assertEquals(missing, nextStartedWith(Intent.ACTION_VIEW).getDataString());
        // The save path the successful update writes to holds nothing after the failure.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "apks/ebooking_35.apk").exists());
    }

    // ------------------------------------------------------------------ helpers

    private static boolean badge(MainActivity main) {
        // showBadge is a private field of the tab button, read by reflection.
        return (Boolean) ReflectionHelpers.getField(main.findViewById(R.id.notify_btn), "showBadge");
    }

    private static Fragment tab(MainActivity main, int button, String tag) {
        main.findViewById(button).performClick();
        // Idling lets the fragment transaction started by the click commit before the tag lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads a TextView's text by id from an activity; the overload below does the same from a
     * fragment's view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the list holds n announcements (besides its header and two footers), laid out. */
    private static void waitForRows(final ListView rows, final int n) {
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Three extra adapter entries for the header and two footers, and more than two
                // children so at least one announcement row is laid out.
                return rows.getAdapter().getCount() == n + 3 && rows.getChildCount() > 2;
            }
        });
    }

    private static int rowDot(ListView rows, int position) {
        // Idled first so pending list updates have run before the dot is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows.getChildAt(position).findViewById(R.id.unreadDot).getVisibility();
    }

    private static void waitForAlertTime(final int start, final int end) {
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The default of -1 tells a missing key apart from a stored 0.
                return PreferenceUtils.getIntWithDefault(Host.app(), "startNotifyTime", -1) == start
                        && PreferenceUtils.getIntWithDefault(Host.app(), "endNotifyTime", -1) == end;
            }
        });
    }

    private static SettingNotifyTimeActivity openNotifyTime(MainActivity main, Fragment mine) {
        mine.getView().findViewById(R.id.notify_time).performClick();
        // peek leaves the intent queued; backToMine takes it later with getNextStartedActivity for
        // receiveResult.
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals(SettingNotifyTimeActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SettingNotifyTimeActivity.class, open).setup().get();
    }

    /** Leaves the setting screen as the back key does and waits for the upload's answer. */
    private static void backToMine(final MainActivity main, final SettingNotifyTimeActivity setting, String shown) {
        final Intent open = shadowOf(main).getNextStartedActivity();
        String toast = Host.nextToast(new Runnable() {
            public void run() {
                // Finishing and returning RESULT_CANCELED is what the back key would produce, and
                // the upload's toast is expected from it.
                setting.finish();
                shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
            }
        });
        assertEquals("设置成功", toast);
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("mineFragment");
        // The mine tab's label shows the new setting once the result is back.
        assertEquals(shown, text(mine.getView(), R.id.notify_time_text));
    }

    /** A new MainActivity, with the stored times dropped first, reads them back from the stand-in. */
    private static void readBackInNewMain(final boolean realTime, int start, int end) {
        // Storing -1 and the opposite real-time flag means waitForAlertTime and the assert below
        // pass only after the new Main stores the server's answer.
        PreferenceUtils.putInt(Host.app(), "startNotifyTime", -1);
        PreferenceUtils.putInt(Host.app(), "endNotifyTime", -1);
        PreferenceUtils.putBoolean(Host.app(), "isRealTimeNotify", !realTime);
        Robolectric.setupActivity(MainActivity.class);
        waitForAlertTime(start, end);
        assertEquals(realTime, PreferenceUtils.getBooleanOrFalse(Host.app(), "isRealTimeNotify"));
    }

    /** Drags the wheel by the given number of items (up moves to later hours) and lets go. */
    private static void turn(WheelView wheel, int items) {
        // itemHeight is private; reading it makes the drag an exact multiple of a row.
        float step = (Float) ReflectionHelpers.getField(wheel, "itemHeight");
        long t = SystemClock.uptimeMillis();
        float y = 400;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // For items 1 the finger moves from 400 to 400 minus one row, so moveTo raises scrollY by
        // exactly one row, one item later.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, y - step * items, 0));
        // The release comes a second later at the same y, and the assertions after it expect the
        // wheel to land exactly that many items away.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, y - step * items, 0));
    }

    private static void checkUpdateClick(AboutActivity about) {
        // The storage permission is granted before every click on the version row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        about.findViewById(R.id.rl_version).performClick();
    }

    /** Taps the version row and waits for the update offer. */
    private static AlertDialog checkUpdate(AboutActivity about) {
        checkUpdateClick(about);
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // The offer is the showing AlertDialog that is neither a progress nor a loading
                // dialog, since either of those can be the latest dialog at other moments.
                return latest instanceof AlertDialog && !(latest instanceof ProgressDialog)
                        && !(latest instanceof LoadingDialog) && latest.isShowing();
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Accepts the offer, playing the system's part for DownloadFileService: the binding gets the
     * service made here, which is then started with the intent the app started.
     */
    private static ProgressDialog acceptUpdate(AlertDialog offer, String url) {
        // The service is created before the click, so bindService is handed this instance's
        // binder.
        ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(Host.app(), DownloadFileService.class), service.get().onBind(null));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The start request the app made is taken from the queue, checked for the address, and
        // then delivered by hand below.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(url, start.getStringExtra("updateUrl"));
        // onStartCommand is called directly with start id 1, as the system would after
        // startService.
        service.get().onStartCommand(start, 0, 1);
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for an activity started with this action (the app may start it off the main thread). */
    private static Intent nextStartedWith(final String action) {
        // A one-slot array carries the match out of the anonymous Callable, which cannot assign a
        // local variable.
        final Intent[] found = new Intent[1];
        Host.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent;
                // Drains the started-activity queue; intents with other actions before the match
                // are discarded, not kept.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (action.equals(intent.getAction())) {
                        found[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The names and contents of a zip's entries, as one array of byte arrays. */
    private static byte[][] entries(InputStream in) throws Exception {
        ArrayList<byte[]> all = new ArrayList<byte[]>();
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries give two arrays each, name then data: entries A and B give nameA, dataA,
                // nameB, dataB.
                all.add(entry.getName().getBytes("UTF-8"));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the current entry, not of the whole zip.
                while ((n = zip.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                all.add(out.toByteArray());
            }
        } finally {
            // Closing the zip stream also closes the stream passed in.
            zip.close();
        }
        return all.toArray(new byte[0][]);
    }
}
