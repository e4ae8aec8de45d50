/*
 * Gives each test a known starting point and ways to wait on asynchronous work. start brings up
 * the backend server with its seed data and prepares HttpApi, and login writes the preferences a
 * logged-in screen reads. Tests drive the paused main looper by hand while network threads run in
 * real time. idleUntil alternates looper idles with short real sleeps until a condition holds.
 * leaveAsAnswerArrives and nextToast build on that wait.
 */
package com.android.gift.ebooking;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;
import okhttp3.internal.tls.OkHostnameVerifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the tests: the backend stand-in with its seed data, Android's host-name
 * check (the JVM's own refuses every name), HttpApi set up as SplashActivity sets it up, and a
 * bounded wait on the paused main looper.
 */
public final class Host {
    private Host() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start() {
        // reset runs on every start, so each test begins from the seed data whatever an earlier
        // test changed in the store.
        BackendServer.start();
        BackendServer.reset();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        // Runs after the default verifier is swapped, so it is already in place when HttpApi sets
        // itself up.
        HttpApi.init(app());
    }

    /**
     * Stores a logged-in user as LoginActivity does after a good login.
     */
    public static void login(String user, String userId, String userFlag, boolean admin, String... permissions) {
        Context context = app();
        // The session id is opened in the server's own store, so it names a session the server
        // knows rather than an invented one.
        PreferenceUtils.putString(context, "lvsessionid", BackendServer.store().openSession(user));
        PreferenceUtils.putString(context, "userID", userId);
        PreferenceUtils.putString(context, "userFlag", userFlag);
        // Every login gets supplier 2001, whatever user is passed.
        PreferenceUtils.putString(context, "supplierId", "2001");
        PreferenceUtils.putBoolean(context, "adminFlag", admin);
        // The varargs become a set: repeated permissions collapse, and a call with none stores an
        // empty set, not a missing one.
        HashSet<String> set = new HashSet<>();
        for (String permission : permissions) {
            set.add(permission);
        }
        PreferenceUtils.putStringSet(context, "permissions", set);
    }

    public static void admin() {
        // The admin login stores an empty permission set and relies on the admin flag alone.
        login("admin", "1001", "EBK1001", true);
    }

    /**
     * Runs the main looper until condition holds, for at most 10 seconds of real time.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first runs whatever network callbacks have posted, so the condition sees
                // their effects.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is checked only after the condition, so a condition that turns true
                // on the last pass still returns normally.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The real sleep gives background threads time to finish requests the looper is
                // waiting on.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs action with the stand-in's answers held back and lets the main looper send what it
     * asks. As soon as the answer then reaches the main looper (within 10 seconds of real time),
     * leaves the screen (pause, stop, destroy) and lets that answer run on the gone screen.
     */
    public static void leaveAsAnswerArrives(ActivityController<?> screen, Runnable action) throws InterruptedException {
        // The store's monitor is held across the action and one idle. The request goes out while
        // the answer is held back, and it can come through only once this block ends.
        synchronized (BackendServer.store()) {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 10000;
        // Loops while the main looper has nothing queued, so it stops once the answer posts work
        // to it. After 10 seconds it goes on anyway.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The screen is torn down before the next idle, so the queued answer runs only against a
        // destroyed activity.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the next toast after this call and returns its text.
     */
    public static String nextToast(Runnable action) {
        // The count is taken before the action, so an earlier toast can't satisfy the wait; only a
        // toast shown after this point ends it.
        final int before = ShadowToast.shownToastCount();
        action.run();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return toastText();
    }

    /**
     * The latest toast's text, from its own text or from the app's custom toast view.
     */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast built with a custom view has no plain text of its own, so the toast_message
        // TextView inside that view is read first.
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.toast_message) != null) {
            return ((android.widget.TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
        }
        // Used for toasts without that view, and when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
