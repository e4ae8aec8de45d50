/*
 * Tests the HTTP layer: HttpClientHelper.buildUrl is called by reflection to check how global,
 * common and caller parameters end up in the URL, DeviceIdUtils is checked for keeping one id, and
 * HttpApi requests run against BackendServer. Recorder subclasses HttpCallback and only notes
 * which of its callbacks ran, so each test can wait with await() and then check which one it was.
 * Host.start runs before every test; preferences such as "lvsessionid" are set directly to steer
 * what the client sends.
 */
package com.android.gift.ebooking;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.alsaria.networksdk.RequestParams;
import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.network.HttpApi;
import com.android.gift.ebooking.network.HttpCallback;
import com.android.gift.ebooking.network.HttpClientHelper;
import com.android.gift.ebooking.utils.CacheFileUtils;
import com.android.gift.ebooking.utils.DeviceIdUtils;
import com.android.gift.ebooking.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Ends in "method=" so that appending a method name, such as "x" in buildUrl below, completes
     * the first query parameter.
     */
    private static final String API = "https://api.ebooking.example/cebk/router/rest.do?method=";

    /** Records which callback method a request ended in. */
    static class Recorder extends HttpCallback {
        String content;
        String intercepted;
        Throwable error;

        @Override
        public void onError(int httpCode, Throwable error) {
            this.error = error;
        }

        @Override
        public void onContent(String content) {
            this.content = content;
        }

        @Override
        public void onSuccessIntercepted(String response) {
            intercepted = response;
        }

        boolean done() {
            return content != null || intercepted != null || error != null;
        }

        /**
         * Idles through Host.idleUntil until some callback has fired.
         */
        void await() {
            Host.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done();
                }
            });
        }
    }

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void urlCarriesGlobalAndCommonParametersAndCallersWin() {
        Context context = Host.app();
        // A distinct stored value, so the test can tell whether the URL carries the stored session
        // or the caller's.
        PreferenceUtils.putString(context, "lvsessionid", "stored");
        RequestParams params = new RequestParams();
        params.put("userName", "admin");
        String url = buildUrl(context, params, false);
        // With separated false the caller's parameters come right after the method: API +
        // "x&userName=admin&" and then the common ones.
        assertTrue(url.startsWith(API + "x&userName=admin&"));
        for (String part : new String[]{"formate=json", "firstChannel=ANDROID_EBK", "lvversionCode=35",
                "lvversion=3.5.0", "lvsessionid=stored", "version=1.0.0", "clientTimestamp="}) {
            assertTrue(part, url.contains(part));
        }

        params.put("version", "2.0.0");
        params.put("lvsessionid", "mine");
        String post = buildUrl(context, params, true);
        // The caller's own "version" and "lvsessionid" replace the global values, so the stored
        // ones must not appear.
        assertFalse(post.contains("version=1.0.0"));
        assertFalse(post.contains("lvsessionid=stored"));
        // A POST keeps the caller's parameters out of the URL; they go in the body.
        assertFalse(post.contains("userName"));
    }

    @Test
    public void urlWithoutAQueryStartsOne() {
        PreferenceUtils.putString(Host.app(), "lvsessionid", "stored");
        // The URL has no "?", so buildUrl has to start the query itself; the path must stay
        // unchanged.
        Uri url = Uri.parse(buildUrl(Host.app(), "https://api.ebooking.example/cebk/router/rest.do", new RequestParams(), false));
        assertEquals("/cebk/router/rest.do", url.getPath());
        assertEquals("stored", url.getQueryParameter("lvsessionid"));
    }

    @Test
    public void deviceIdStaysOneValueAndAZeroImeiIsNoId() {
        Context context = Host.app();
        // A device without the phone-state permission gets a uuid, also kept in a cache file.
        forgetDeviceId(context);
        // The second call must return the same value as the first, not a new uuid.
        final String id = DeviceIdUtils.getDeviceId(context);
        assertEquals(id, DeviceIdUtils.getDeviceId(context));
        // The cache file shows up some time after getDeviceId, so the test idles until it exists
        // before clearing the other copies.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheFileUtils.readCacheFile("uuid") != null;
            }
        });
        forgetDeviceId(context);
        // With the preference and the static field cleared, only the cache file is left to give
        // back the same id.
        assertEquals(id, DeviceIdUtils.getDeviceId(context));

        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, TelephonyManager now reports an id of all zeros, and the
        // earlier uuid must still win over it.
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("000000000000000");
        forgetDeviceId(context);
        assertEquals(id, DeviceIdUtils.getDeviceId(context));
    }

    /**
     * Clears the preference to an empty string and the static field, but not the cache file, so
     * the next getDeviceId has to fall back to the file.
     */
    private static void forgetDeviceId(Context context) {
        PreferenceUtils.putString(context, "uuid", "");
        DeviceIdUtils.deviceId = null;
    }

    @Test
    public void streamLongerThanItsAvailableIsSent() {
        RequestParams params = new RequestParams();
        // SequenceInputStream.available() reports only the current inner stream, 100 bytes, while
        // the stream really holds 200; the upload must still finish without error.
        params.put("log", new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new ByteArrayInputStream(new byte[100])), "log.txt");
        Recorder recorder = new Recorder();
        HttpApi.post(Host.app(), API + "api.com.ebk.getSessionId", params, recorder);
        recorder.await();
        assertNull(recorder.error);
    }

    private static String buildUrl(Context context, RequestParams params, boolean separated) {
        return buildUrl(context, API + "x", params, separated);
    }

    /**
     * HttpClientHelper.buildUrl is private and is found by its exact parameter types, so changing
     * its signature breaks this helper only at runtime.
     */
    private static String buildUrl(Context context, String url, RequestParams params, boolean separated) {
        return ReflectionHelpers.callStaticMethod(HttpClientHelper.class, "buildUrl",
                ClassParameter.from(Context.class, context), ClassParameter.from(String.class, url),
                ClassParameter.from(RequestParams.class, params), ClassParameter.from(boolean.class, separated));
    }

    @Test
    public void expiredSessionClearsLoginAndOpensLogin() {
        // Host.admin stores a logged-in user so the test can see it cleared; the stored session is
        // then replaced with one the backend treats as expired.
        Host.admin();
        PreferenceUtils.putString(Host.app(), "lvsessionid", "expired");
        Recorder recorder = new Recorder();
        HttpApi.get(Host.app(), API + "api.com.user.getUserAlertTimeByUserId", null, recorder);
        recorder.await();
        // The response is handed to onSuccessIntercepted and never to onContent.
        assertNotNull(recorder.intercepted);
        assertNull(recorder.content);
        // Login state is cleared, userID reset to "" and adminFlag to false, and LoginActivity is
        // started from the application context.
        assertEquals("", PreferenceUtils.getStringOrNull(Host.app(), "userID"));
        assertFalse(PreferenceUtils.getBooleanOrFalse(Host.app(), "adminFlag"));
        Intent next = shadowOf((android.app.Application) Host.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void interceptionRulesByCode() {
        Recorder callback = new Recorder();
        // With a context set, negative codes are judged one by one; see the last line for the case
        // without one.
        callback.setContext(Host.app());
        // Empty and non-JSON bodies are intercepted; code 0 passes through as content.
        assertTrue(callback.interceptResponse(""));
        assertTrue(callback.interceptResponse("not json"));
        assertFalse(callback.interceptResponse("{\"code\":0,\"message\":\"失败\"}"));
        // Code -1 is intercepted only with this message text; the same code with other text passes
        // through.
        assertTrue(callback.interceptResponse("{\"code\":-1,\"message\":\"更新失败\"}"));
        assertFalse(callback.interceptResponse("{\"code\":-1,\"message\":\"别的\"}"));
        // Code -2 is intercepted and its message is shown as a toast.
        assertTrue(callback.interceptResponse("{\"code\":-2,\"message\":\"请稍后\"}"));
        assertEquals("请稍后", Host.toastText());
        assertFalse(callback.interceptResponse("{\"code\":-4}"));
        assertFalse(callback.interceptResponse("{\"code\":-5}"));
        // Without a context every negative code is swallowed.
        assertTrue(new Recorder().interceptResponse("{\"code\":-5}"));
    }

    @Test
    public void cancelDropsOnlyThatContextsCalls() {
        // Two separate wrappers act as two distinct tags for the requests, although both sit on
        // the same application.
        Context first = new ContextWrapper(Host.app());
        Context second = new ContextWrapper(Host.app());
        Recorder dropped = new Recorder();
        Recorder kept = new Recorder();
        HttpApi.post(first, API + "api.com.ebk.getSessionId", null, dropped);
        HttpApi.post(second, API + "api.com.ebk.getSessionId", null, kept);
        // Cancels by the context given to post, so only the first request should lose its
        // callback.
        HttpApi.cancel(first);
        kept.await();
        // The condition sleeps 200 ms once and then holds, leaving time for a late callback to the
        // cancelled request to be delivered before it is checked.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(200);
                return true;
            }
        });
        assertFalse(dropped.done());
    }
}
