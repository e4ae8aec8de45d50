/*
 * Drives LoginActivity under Robolectric against BackendServer. setUp starts Host, opens the
 * activity and waits until a session id is stored under "lvsessionid", the captcha image has a
 * drawable and the server store holds a captcha for that session. submit fills the three fields,
 * clicks the ok button and returns the toast text that Host.nextToast reports for that click. The
 * tests read the expected captcha code for the current session from BackendServer.store(), so a
 * right or wrong password can be tried with a valid code, and the stored preferences are checked
 * afterwards.
 */
package com.android.gift.ebooking;

import android.widget.EditText;
import android.widget.ImageView;

import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Made fresh in setUp for every test, so each test starts with its own session and captcha.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        Host.start();
        login = Robolectric.setupActivity(LoginActivity.class);
        // With previous null, any non-null session passes the inequality check, so this returns as
        // soon as the first captcha has fully arrived.
        awaitCaptcha(null);
    }

    /** Waits for a session other than previous and its captcha image. */
    private String awaitCaptcha(final String previous) {
        // Looked up once and captured by the callable, which is re-evaluated on every idle pass.
        final ImageView image = (ImageView) login.findViewById(R.id.validate_image);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity keeps its session under this preference key; a null result means no
                // session has been fetched yet.
                String session = PreferenceUtils.getStringOrNull(login, "lvsessionid");
                // All three conditions are needed: a changed session alone could still have no
                // image, and without the store check a caller reading
                // BackendServer.store().captcha right after this could get null.
                return session != null && !session.equals(previous) && image.getDrawable() != null
                        && BackendServer.store().captcha(session) != null;
            }
        });
        // Read again after the wait; the condition above guarantees it is non-null and differs
        // from previous.
        return PreferenceUtils.getStringOrNull(login, "lvsessionid");
    }

    /**
     * The text is set before the click so the activity's validation sees all three values; the
     * result is whatever toast the click produced.
     */
    private String submit(String user, String password, String code) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
        ((EditText) login.findViewById(R.id.validateCodeEdit)).setText(code);
        return Host.nextToast(new Runnable() {
            @Override
            public void run() {
                login.findViewById(R.id.ok_button).performClick();
            }
        });
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Each case leaves exactly one field empty, so the returned toast is the message for that
        // field alone.
        assertEquals("账号或密码为空", submit("", "admin123", "1234"));
        assertEquals("请输入验证码", submit("admin", "admin123", ""));
    }

    @Test
    public void wrongPasswordIsRefusedWithANewCaptcha() {
        String session = PreferenceUtils.getStringOrNull(login, "lvsessionid");
        // A valid code for this session, so the refusal comes from the password and not from the
        // captcha.
        String code = BackendServer.store().captcha(session);
        assertEquals("用户名或密码错误", submit("admin", "wrong", code));
        // Passing the old session makes the wait end only once a different session and its new
        // captcha are in place.
        assertNotEquals(session, awaitCaptcha(session));
        // Null means the refused login started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordStoresTheUserAndOpensMain() {
        // Kept to show at the end that a successful login leaves the same session id in place.
        String session = PreferenceUtils.getStringOrNull(login, "lvsessionid");
        ((EditText) login.findViewById(R.id.username_edit)).setText("hotel");
        ((EditText) login.findViewById(R.id.pwd_edit)).setText("hotel123");
        ((EditText) login.findViewById(R.id.validateCodeEdit)).setText(BackendServer.store().captcha(session));
        // Clicked directly rather than through submit, because success is observed through the
        // activity finishing, not a toast.
        login.findViewById(R.id.ok_button).performClick();
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // These values are what the backend returns for the hotel account: user id 1002, flag
        // EBK1002, permission 21 and no admin flag.
        assertEquals("1002", PreferenceUtils.getStringOrNull(login, "userID"));
        assertEquals("EBK1002", PreferenceUtils.getStringOrNull(login, "userFlag"));
        assertTrue(PreferenceUtils.getStringSetOrNull(login, "permissions").contains("21"));
        assertFalse(PreferenceUtils.getBooleanOrFalse(login, "adminFlag"));
        assertEquals(session, PreferenceUtils.getStringOrNull(login, "lvsessionid"));
    }
}
