/*
 * Robolectric tests that drive the app's push handling from registration to what a message opens.
 * PushStarter.init and SplashActivity register with MiPushClient. MainActivity and the
 * connect-success broadcast then send the registration id to BackendServer's device store. The
 * PUSH_ACTION broadcast and MiPushClient.deliverMessage turn messages into a notification or a
 * started activity. setUp runs Host.start() first, and Host.admin() comes before anything that
 * must reach the backend as user 1001. Asynchronous work is drained by idling the main looper or
 * by Host.idleUntil with a condition.
 */
package com.android.gift.ebooking;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.alsaria.push.Constant;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.SplashActivity;
import com.android.gift.ebooking.push2.PushStarter;
import com.android.gift.ebooking.utils.PreferenceUtils;
import com.android.gift.ebooking.utils.SpUtils;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The application object Host.app() returns once Host.start() has run; every broadcast,
     * preference and system service below goes through it.
     */
    private Application app;

    @Before
    public void setUp() {
        Host.start();
        app = (Application) Host.app();
    }

    /** Waits until the stand-in holds a device and returns it. */
    private JsonObject awaitDevice() {
        // Waits on the store's contents rather than on a single looper pass, because the device is
        // only recorded once registration has finished and its request has landed.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !BackendServer.store().devices().isEmpty();
            }
        });
        List<JsonObject> devices = BackendServer.store().devices();
        // Exactly one device is expected, so a second registration of the same app would show up
        // here as a size of 2.
        assertEquals(1, devices.size());
        return devices.get(0);
    }

    /** The push message broadcast that PushClient sends, with the JSON of a PushMessageModel. */
    private void pushBroadcast(String content) {
        // The JSON is built by concatenation with no escaping, so content must hold no quote or
        // backslash. setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent(Constant.PUSH_ACTION).setPackage(app.getPackageName())
                .putExtra("message", "{\"title\":\"EBooking\",\"content\":\"" + content + "\"}"));
        // Runs the receiver, and anything it posts to the main looper, before the caller inspects
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the content is set; the tests pass the message to MiPushClient.deliverMessage.
     */
    private static MiPushMessage message(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        return message;
    }

    @Test
    public void splashRegistersPushAndReceiverRegistersDevice() {
        Host.admin();
        // The privacy flag is set before the splash starts so that its push registration path
        // runs.
        SpUtils.putBoolean(app, "received_privacy", true);
        Robolectric.setupActivity(SplashActivity.class);

        JsonObject device = awaitDevice();
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        // The same id must reach the backend for user 1001, the user Host.admin() set up, and must
        // also be kept under xiaomi_regid.
        assertEquals(regId, device.get("regId").getAsString());
        assertEquals("1001", device.get("userId").getAsString());
        assertEquals(regId, PreferenceUtils.getStringOrNull(app, "xiaomi_regid"));
    }

    @Test
    public void mainSendsRegIdOfRegistrationBeforeLogin() {
        PushStarter.init(app);
        // Lets the registration callback run while nobody is logged in.
        shadowOf(Looper.getMainLooper()).idle();
        // Nobody was logged in at registration: the receiver kept no id for the backend.
        assertNull(PreferenceUtils.getStringOrNull(app, "xiaomi_regid"));

        Host.admin();
        // Only once the user exists does MainActivity send the id that was kept from the earlier
        // registration.
        Robolectric.buildActivity(MainActivity.class).setup();
        JsonObject device = awaitDevice();
        assertEquals(MiPushClient.getRegId(app), device.get("regId").getAsString());
        assertEquals("1001", device.get("userId").getAsString());
    }

    @Test
    public void clickedMessageOpensMainWhichSendsLoggedOutUserToLogin() {
        PushStarter.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        // An arrived notification opens nothing.
        assertTrue(MiPushClient.deliverMessage(app, message("新订单"), false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the flag true the message counts as clicked. getFlags is compared whole, so
        // MainActivity must get exactly NEW_TASK and CLEAR_TOP and no other flag.
        // getNextStartedActivity removes the intent from the queue.
        assertTrue(MiPushClient.deliverMessage(app, message("新订单"), true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());

        // Nobody is logged in, so Main's first request comes back expired and leads to Login.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so each poll looks at the same
                // head until LoginActivity is started.
                Intent next = shadowOf(main).peekNextStartedActivity();
                return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
    }

    @Test
    public void pushBroadcastShowsNotificationOpeningMainOrLogin() {
        Host.admin();
        // With outMain set to N, the notification targets MainActivity.
        PreferenceUtils.putString(app, "outMain", "N");
        pushBroadcast("您有一个新订单");

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("您有一个新订单", shadowOf(shown.get(0)).getContentText());
        // The notification's PendingIntent keeps the Intent it was built from, and that Intent
        // names the screen a tap would open.
        Intent target = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());

        // Once the login screen has set outMain to Y, the next push replaces it and opens Login.
        PreferenceUtils.putString(app, "outMain", "Y");
        pushBroadcast("订单已取消");
        shown = shadowOf(notifications()).getAllNotifications();
        // There is still one notification after the second push: it replaces the first instead of
        // adding another.
        assertEquals(1, shown.size());
        assertEquals("订单已取消", shadowOf(shown.get(0)).getContentText());
        target = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void connectSuccessRegistersDevice() {
        Host.admin();
        // No idle is needed here; awaitDevice waits for the receiver's request to reach the store.
        app.sendBroadcast(new Intent(Constant.PUSH_ACTION_CONNECT_SUCCESS).setPackage(app.getPackageName()));

        JsonObject device = awaitDevice();
        assertEquals(MiPushClient.getRegId(app), device.get("regId").getAsString());
        assertEquals("1001", device.get("userId").getAsString());
    }

    @Test
    public void toggleOffUnregistersAndShowsNoPush() {
        PushStarter.init(app);
        // The reg id is set straight after init, with no looper idle needed.
        assertNotNull(MiPushClient.getRegId(app));

        // The account tab's push toggle, turned off.
        PreferenceUtils.putBoolean(app, "toggleState", false);
        // A second init with the toggle off takes the unregister path and clears the reg id.
        PushStarter.init(app);
        assertNull(MiPushClient.getRegId(app));

        Host.admin();
        PreferenceUtils.putString(app, "outMain", "N");
        pushBroadcast("您有一个新订单");
        // With the toggle off, the push is dropped and no notification is built.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void otherProcessDoesNotRegister() {
        // Reports the current pid as the app's :pushservice process. PushStarter.init therefore
        // sees itself running outside the main process and registers nothing.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", Process.myPid(), null);
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(info));

        PushStarter.init(app);
        assertNull(MiPushClient.getRegId(app));
    }
}
