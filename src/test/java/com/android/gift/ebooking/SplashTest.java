/*
 * Drives SplashActivity through its two launch paths, with Host.start run before each test. On a
 * first launch the privacy notice shows. Refusing brings up a dialog, accepting hides the notice
 * and asks for the phone-state permission, and even a denial leads on to the login screen after
 * the splash delay. On a later launch, values stored beforehand skip the notice, and the main
 * screen opens after the same delay.
 */
package com.android.gift.ebooking;

import android.content.Intent;
import android.view.View;

import com.android.gift.ebooking.activity.LoginActivity;
import com.android.gift.ebooking.activity.MainActivity;
import com.android.gift.ebooking.activity.SplashActivity;
import com.android.gift.ebooking.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void firstLaunchShowsNoticeAndAcceptingLeadsToLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        View notice = splash.findViewById(R.id.view_privacy);
        // With no privacy consent stored, the notice is visible as soon as the screen is set up.
        assertEquals(View.VISIBLE, notice.getVisibility());

        // Refusing shows a dialog but leaves the notice up, so the user can still accept
        // afterwards.
        splash.findViewById(R.id.btn_privacy_refuse).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, notice.getVisibility());

        splash.findViewById(R.id.btn_privacy_accept).performClick();
        assertEquals(View.GONE, notice.getVisibility());
        // The system asks for the phone-state permission; a refusal goes on the same way.
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the next started intent, if there is one, so the intent read after the delay is
        // the one that follows the permission answer.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // The move away from the splash screen runs after a posted delay; idling the main looper
        // for three seconds lets it run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithStoredUserOpensMain() {
        // A stored user, outMain set to "N" and the received_privacy flag together are what lead
        // this launch to MainActivity instead of the notice.
        Host.admin();
        PreferenceUtils.putString(Host.app(), "outMain", "N");
        com.android.gift.ebooking.utils.SpUtils.putBoolean(Host.app(), "received_privacy", true);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
