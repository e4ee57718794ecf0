/*
 * Robolectric tests for the track screen, which is opened from the flight screen by tapping its
 * track button. Each test draws a path on the drawing canvas with touch events, then steps the
 * main looper a frame at a time. It checks the ball's visibility and the AirSld aileron and
 * elevator values for each segment, where 128 is the centre. Other tests cover the speed buttons,
 * the stop byte in the sent packet, and leaving through the back button. AirSld, Translate_Time
 * and Data8_4onestop are static, so they carry over between tests.
 */
package com.renberio.symatrack;

import static com.renberio.symago.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renberio.myview.AirSld;
import com.renberio.symago.NewlibStartActivity;
import com.renberio.symago.R;
import com.renberio.symago.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A drawn track flown segment by segment. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private TrackActivity track;
    private DrawingWithBezier canvas;

    @Before
    public void openTrackScreen() {
        NewlibStartActivity flight = Screens.flight();
        Screens.tap(flight, R.id.track);
        track = Screens.next(flight);
        // The canvas is taken as the first child of the trackball's parent, so this depends on
        // that order in the layout.
        canvas = (DrawingWithBezier) ((ViewGroup) track.findViewById(R.id.trackball).getParent()).getChildAt(0);
    }

    @After
    public void close() {
        // closeAll runs after each test, which the last test shows re-centres the aileron, so
        // static stick values do not leak into the next test.
        Screens.closeAll();
    }

    /** Lets ms pass a frame at a time: an idle looper would run a whole animation at once. */
    private static void play(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Only tasks due by the deadline run, one at a time and in order; tasks due later stay
        // queued for the next play call, and an empty queue ends the loop.
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
    }

    private void draw(int... xy) {
        touch(canvas, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // The first pair goes out as DOWN and the last as UP, with every pair between as MOVE:
        // draw(100,100,300,100,300,300) sends DOWN(100,100), MOVE(300,100), UP(300,300).
        for (int i = 2; i < xy.length - 2; i += 2) {
            touch(canvas, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(canvas, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    @Test
    public void ballFollowsThePathSettingElevatorAndAileron() {
        ImageView ball = track.findViewById(R.id.trackball);
        assertEquals(View.GONE, ball.getVisibility());
        draw(100, 100, 300, 100, 300, 300);
        assertEquals(View.VISIBLE, ball.getVisibility());
        play(1);
        // The first segment, (100,100) to (300,100), runs straight right, so only the aileron
        // moves off centre.
        assertEquals("rightwards", 255, AirSld.aile);
        assertEquals(128, AirSld.elev);
        // 200 px at 1280 px per 2.3 s takes 360 ms.
        play(400);
        assertEquals(128, AirSld.aile);
        assertEquals("downwards", 0, AirSld.elev);
        play(400);
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(128, AirSld.elev);
    }

    @Test
    public void segmentDirectionMapsToStickValues() {
        draw(300, 300, 300, 100, 100, 100);
        play(1);
        assertEquals("upwards", 255, AirSld.elev);
        assertEquals(128, AirSld.aile);
        play(400);
        assertEquals("leftwards", 0, AirSld.aile);
        play(400);

        draw(0, 0, 100, 100, 104, 300);
        play(1);
        assertEquals("diagonal", 217, AirSld.aile);
        assertEquals(37, AirSld.elev);
        play(300);
        // The second segment, (100,100) to (104,300), steps 4 px sideways, which is within the 6
        // px limit.
        assertEquals("a sideways step of 6 px or less counts as none", 128, AirSld.aile);
        assertEquals(0, AirSld.elev);

        draw(0, 0, 5, 5, 10, 10);
        assertEquals("points closer than 20 px make no track", View.GONE, track.findViewById(R.id.trackball).getVisibility());
    }

    @Test
    public void speedStopAndBack() {
        ImageView rate = track.findViewById(R.id.tra_mid);
        Screens.tap(track, R.id.tra_add);
        Screens.tap(track, R.id.tra_add);
        Screens.tap(track, R.id.tra_add);
        assertEquals(2, rate.getDrawable().getLevel());
        // The two asserted times differ by 9.2 − 6.9 = 2.3 s for one level step.
        assertEquals(9.2, DrawingWithBezier.Translate_Time, 0.001);
        Screens.tap(track, R.id.tra_sub);
        assertEquals(1, rate.getDrawable().getLevel());
        assertEquals(6.9, DrawingWithBezier.Translate_Time, 0.001);

        Screens.tap(track, R.id.track_stop);
        assertEquals(0x10, NewlibStartActivity.Data8_4onestop);
        // The stop flag must appear in byte 8 of the packet that is sent, not only in the static
        // field.
        assertEquals(0x10, Screens.packet()[8]);
        Screens.idle(1000);
        // After a second of idle time the stop flag is cleared again.
        assertEquals(0, NewlibStartActivity.Data8_4onestop);

        draw(100, 100, 300, 100, 300, 300);
        play(1);
        assertEquals(255, AirSld.aile);
        Screens.tap(track, R.id.trackback);
        // Back only finishes the activity, and the aileron stays off centre until closeAll runs.
        assertTrue(track.isFinishing());
        Screens.closeAll();
        assertEquals("re-centred", 128, AirSld.aile);
    }
}
