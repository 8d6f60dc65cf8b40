package com.obrinia.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrinia.avoriaz.domain.Constant;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The program's start, run by the README's start command (not part of the test suite): the server
 * stand-in, then the launcher activity started as Android's launcher starts it, with location
 * granted, following each screen it opens until one stays; that screen and what it shows are
 * printed. -Dstart.email and -Dstart.password stand for a session stored by an earlier sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (System.getProperty("start.email") != null) {
            app.getSharedPreferences(Constant.PREF, 0).edit().putBoolean(Constant.YST_FIRST_LOGIN, true)
                    .putBoolean(Constant.YST_CGU_ACCEPT, true).putString(Constant.YST_USER_MAIL, System.getProperty("start.email"))
                    .putString(Constant.YST_USER_PASSWORD, System.getProperty("start.password", "")).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null && intent.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Started " + screen.getClass().getName());
            intent = null;
            // Up to 8 s for the screen's pauses and the server's replies, or until it opens another.
            for (long end = System.currentTimeMillis() + 8000; intent == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        System.out.println("The screen reached: " + screen.getClass().getName() + "; it shows:");
        print(screen.getWindow().getDecorView());
    }

    /** The texts on screen, in layout order. */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
