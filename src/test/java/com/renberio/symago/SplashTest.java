/*
 * Starts the app the way the launcher does and checks the splash screen. The splash copies the
 * stored mode into a static field and shows the start image. Only after 2 s of looper time does it
 * start the main screen and finish. A second case presses back and destroys the splash before
 * then, and checks that no screen is started afterwards.
 */
package com.renberio.symago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The README's start command: the launcher activity, the splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void launcherShowsSplashThenOpensMainScreen() {
        // Stores mode 1 before launch; the splash must copy it into preboardtype.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("mode", 1).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renberio.symago");
        // Built directly rather than through Screens, so nothing is registered for closeAll.
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(1, WelcomeActivity.preboardtype);
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(R.drawable.startimg, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
        // Nothing may start before the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
    }

    @Test
    public void backOnTheSplashOpensNoScreenLater() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back, then full teardown before any time passes. A start still pending would show up as
        // an intent after the 2 s idle.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
