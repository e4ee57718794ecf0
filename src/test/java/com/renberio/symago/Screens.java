/*
 * Helpers shared by the screen tests. Each screen is built and fully set up through Robolectric,
 * and its controller is kept in opened. After a test, closeAll tears down every screen in reverse
 * order and stops the LogicWiFi board's playback. Navigation follows real taps by reading the last
 * started intent. The looper helpers run queued main-thread work, with or without simulated time
 * passing.
 */
package com.renberio.symago;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvevan.lgwifilib.LogicWiFi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a user does: start screens, tap, let time pass. */
public final class Screens {
    /**
     * Controllers in the order opened. The list is static and shared across tests, so closeAll
     * must run after each one.
     */
    public static final List<ActivityController<?>> opened = new ArrayList<>();

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The main screen, which records the screen size every screen lays out from. */
    public static MainActivity main() {
        return open(MainActivity.class, null);
    }

    /** Opens the screen that the last tap on from started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // The class is loaded from the intent's component name and the same intent is passed on,
        // so the new screen sees its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static NewlibStartActivity flight() {
        MainActivity main = main();
        main.findViewById(R.id.starticonv).performClick();
        return next(main);
    }

    public static void closeAll() {
        // Goes newest first, so a screen is destroyed before the one that opened it. Screens
        // already destroyed are skipped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        // LogicWiFi is a single shared instance, so its playback is stopped here as well.
        LogicWiFi.getInstance().StopPlay();
    }

    public static void tap(Activity activity, int id) {
        // performClick returns false when no click listener ran, so a tap on a dead view fails the
        // test.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until cond holds, for background threads and tasks to finish. */
    public static void waitFor(BooleanSupplier cond) {
        waitFor(0, cond);
    }

    /** The same, letting stepMs of the host's time pass at each look. */
    public static void waitFor(long stepMs, BooleanSupplier cond) {
        // Tries up to 300 times with a 10 ms real sleep between, about 3 s of wall time plus
        // stepMs of looper time per try, before failing.
        for (int i = 0; i < 300; i++) {
            idle(stepMs);
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** A control packet built after this call. */
    public static byte[] packet() {
        // Counts replacements of the CtrlData array reference, not changes to its contents.
        // Waiting for the second replacement means the array returned was built after this call
        // began.
        LogicWiFi board = LogicWiFi.getInstance();
        // Single-element arrays let the lambda update these locals.
        byte[][] last = {board.CtrlData};
        int[] seen = {0};
        waitFor(() -> {
            if (board.CtrlData != last[0]) {
                last[0] = board.CtrlData;
                seen[0]++;
            }
            return seen[0] >= 2;
        });
        return last[0];
    }

    public static int image(ImageView view) {
        // Returns the resource the drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    public static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
