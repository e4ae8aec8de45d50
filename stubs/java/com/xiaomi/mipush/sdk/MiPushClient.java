// Stand-in for the MiPush SDK (com.xiaomi.mipush.sdk), which no registry here serves: only the
// members the app calls, written from its callers.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * A plain push service on the device. The registration id is random, kept in the app's
 * "mipush" preferences until unregisterPush; results and messages reach the app's
 * PushMessageReceiver by a broadcast to the app's own package.
 */
public class MiPushClient {

    static final String COMMAND_REGISTER = "register";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CLICKED = "clicked";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the registration id of an earlier registration, or makes a new one, and sends the
     * register result (code 0, the id as argument) to the app's receiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        // The id is made on the device and appKey is ignored, unlike the SDK, where the push
        // server issues the id and the result arrives later.
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("regId", regId).apply();
        }
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId)), false);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("regId").apply();
        Logger.log("unregisterPush");
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    /**
     * While paused, messages are not delivered.
     */
    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
        Logger.log("pausePush");
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
        Logger.log("resumePush");
    }

    /**
     * Hands a pushed message to the app's receiver as the service does: as an arrived
     * notification or, with clicked, as a tapped one. Nothing is delivered while the app is not
     * registered or push is paused; the result says whether it was sent.
     */
    public static boolean deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        // The SDK has no such method; its messages come from the push service.
        if (getRegId(context) == null || prefs(context).getBoolean("paused", false)) {
            return false;
        }
        send(context, message, clicked);
        return true;
    }

    private static void send(Context context, Serializable message, boolean clicked) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message)
                .putExtra(EXTRA_CLICKED, clicked));
    }
}
