/*
 * Walks the app from launch to the login screen and records each screen. It accepts the privacy
 * notice, grants the phone-state permission and waits out the splash delay. It then builds
 * whichever activity the splash started and waits for the login's verification image before
 * recording that screen. show prints the visible texts of a screen's window and saves a
 * full-window PNG of it. collect supplies those texts by walking the view tree depth first.
 */
package com.android.gift.ebooking;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gift.ebooking.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches SplashActivity on the Robolectric host with the backend
 * stand-in running, accepts the privacy notice, follows the app to the login screen, and prints
 * what each screen shows and writes a PNG of it to target/screens/. Run with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        show("1-splash", splash);

        splash.findViewById(R.id.btn_privacy_accept).performClick();
        // Drops any start already queued, so the intent read after the delay is the one that
        // follows the permission answer.
        shadowOf(splash).getNextStartedActivity();
        splash.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();

        // The next screen is built from the class named in the started intent, and is given that
        // intent. The walk therefore follows wherever the splash leads instead of naming the login
        // class itself.
        final Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Waits until the login screen either has no verification image view or has loaded a
        // drawable into it, so the screenshot never catches an empty image still being fetched.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.findViewById(R.id.validate_image) == null
                        || ((android.widget.ImageView) login.findViewById(R.id.validate_image)).getDrawable() != null;
            }
        });
        show("2-login", login);
    }

    private static void show(String name, Activity activity) throws Exception {
        // The decor view covers the whole window, including the system decorations, so both the
        // text listing and the picture include everything drawn.
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + text);
        // The window must already be laid out: a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality argument is ignored; the stream is closed only after a
        // successful write.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped together with all its children, so only what a user
        // could actually see is listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            // An empty field falls back to its hint, so input boxes still appear in the listing
            // with their prompt.
            if (shown.length() == 0) {
                shown = ((TextView) view).getHint();
            }
            if (shown != null && shown.length() > 0) {
                text.append("\n  ").append(shown);
            }
        }
        // Children are visited in index order, so texts come out in layout order, depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
