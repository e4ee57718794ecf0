/*
 * Drives the flight screen's two stick pads, the trim bars and gravity mode, and checks the static
 * channel values they write. Each case opens the flight screen through Screens and takes the pads
 * from its static fields. Touches go straight to the views. Channel values change only after the
 * looper runs, so expect polls until the value appears. Tear-down switches gravity mode off if a
 * case left it on, since that flag is static and would carry into the next case.
 */
package com.renberio.symago;

import static com.renberio.symago.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renberio.myview.AirSld;

import java.lang.reflect.Field;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

/** The stick pads, the trim bars and gravity control, with their rules. */
@RunWith(RobolectricTestRunner.class)
public class SticksTest {
    private NewlibStartActivity flight;
    // At 1280x720 a pad is 360 px with a 90 px bubble: A = 45, B = 135, C = 225, D = 315.
    private AirSld left, right;

    @Before
    public void openFlightScreen() {
        flight = Screens.flight();
        left = NewlibStartActivity.show1;
        right = NewlibStartActivity.show2;
    }

    @After
    public void close() {
        if (AirSld.gravitymode) {
            flight.findViewById(R.id.gravity).performClick();
        }
        Screens.closeAll();
    }

    private static void expect(int value, IntSupplier axis) {
        // Polls with no time step and fails at the waitFor limit if the axis never reaches the
        // value.
        Screens.waitFor(() -> axis.getAsInt() == value);
    }

    private static void drag(AirSld pad, float x, float y) {
        // A down then a move at the same point, so the pad follows it as in a drag.
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_MOVE, x, y);
    }

    @Test
    public void sticksFollowTheTouchAndReturnToCentre() {
        // The right pad's top-left corner puts elevator at 255 and aileron at 0.
        drag(right, 0, 0);
        expect(255, () -> AirSld.elev);
        expect(0, () -> AirSld.aile);
        // A point 80 px above the pad's centre of 180 gives throttle 203.
        drag(left, 180, 100);
        expect(203, () -> AirSld.thro);
        // Releasing the right pad returns both of its axes to 128, while the left pad's throttle
        // keeps 203.
        touch(right, MotionEvent.ACTION_UP, 0, 0);
        expect(128, () -> AirSld.elev);
        expect(128, () -> AirSld.aile);
        assertEquals("the other pad keeps its value", 203, AirSld.thro);
    }

    @Test
    public void stickMappingPerModeWithDeadZones() {
        // A point 30 px below centre still gives 128, inside the dead zone.
        drag(right, 180, 150);
        expect(128, () -> AirSld.elev);
        // x 330, past D, gives aileron 255. y 100 gives elevator 203, the value throttle got at
        // the same height.
        drag(right, 330, 100);
        expect(203, () -> AirSld.elev);
        expect(255, () -> AirSld.aile);
        // y 330, past D, gives throttle 0. x 150 is 30 px off centre, inside the dead zone, so
        // rudder stays 128.
        drag(left, 150, 330);
        expect(0, () -> AirSld.thro);
        expect(128, () -> AirSld.rudd);
        // x 60 gives rudder 14.
        drag(left, 60, 300);
        expect(14, () -> AirSld.rudd);

        // After the mode button, the right pad carries elevator and rudder and the left pad
        // carries throttle and aileron.
        flight.findViewById(R.id.mode).performClick();
        drag(right, 20, 330);
        expect(0, () -> AirSld.elev);
        expect(0, () -> AirSld.rudd);
        drag(left, 250, 20);
        expect(255, () -> AirSld.thro);
        expect(194, () -> AirSld.aile);
        // Releasing the left pad returns throttle to 128. Rudder stays 0 because the right pad was
        // not released.
        touch(left, MotionEvent.ACTION_UP, 0, 0);
        expect(128, () -> AirSld.thro);
        assertEquals("mode 2's right pad is not released", 0, AirSld.rudd);
    }

    @Test
    public void trimTapsStepTheValueSaveItAndClick() throws Exception {
        Seekbar_package rudder = flight.findViewById(R.id.package2);
        View bar = rudder.findViewById(R.id.seekbar_layout);
        // The sound pool is a private field, so it is read by reflection to let its shadow report
        // which sounds played.
        Field pool = Seekbar_package.class.getDeclaredField("sp");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(rudder));
        // A touch at x 10, the bar's left end, steps rudder down from 32 to 31. The value is saved
        // under "rudd", shown as -1 (value minus 32) and played with the anjian sound.
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(31, Seekbar_package.rudd);
        assertEquals(31, PreferenceManager.getDefaultSharedPreferences(flight).getInt("rudd", 0));
        assertEquals("-1", ((TextView) rudder.findViewById(R.id.slidertext)).getText().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.anjian));
        // A touch at x 340 steps back up to 32, the centre, shown as 0 and played with the center
        // sound instead.
        touch(bar, MotionEvent.ACTION_DOWN, 340, 10);
        assertEquals(32, Seekbar_package.rudd);
        assertEquals("0", ((TextView) rudder.findViewById(R.id.slidertext)).getText().toString());
        assertTrue(sounds.wasResourcePlayed(R.raw.center));
        touch(bar, MotionEvent.ACTION_DOWN, 180, 10);
        assertEquals("the middle of the bar does nothing", 32, Seekbar_package.rudd);
    }

    @Test
    public void trimsStayWithin0To63() {
        // Seeds the stored trims at the limits and runs initView again so the bars read them.
        PreferenceManager.getDefaultSharedPreferences(flight).edit().putInt("elev", 63).putInt("aile", 0).commit();
        Seekbar_package elevator = flight.findViewById(R.id.package1);
        Seekbar_package aileron = flight.findViewById(R.id.package3);
        elevator.initView(1);
        aileron.initView(2);
        touch(elevator.findViewById(R.id.seekbar_layout), MotionEvent.ACTION_DOWN, 10, 10);
        touch(aileron.findViewById(R.id.seekbar_layout), MotionEvent.ACTION_DOWN, 10, 10);
        // On the elevator bar the left end raises the value, so at 63 it stays put, shown as 31.
        // The aileron at 0 does not go below 0.
        assertEquals(63, Seekbar_package.elev);
        assertEquals(0, Seekbar_package.aile);
        assertEquals("31", ((TextView) elevator.findViewById(R.id.slidertext)).getText().toString());
        touch(elevator.findViewById(R.id.seekbar_layout), MotionEvent.ACTION_DOWN, 340, 10);
        // The right end lowers the elevator to 62.
        assertEquals(62, Seekbar_package.elev);
    }

    @Test
    public void gravityTiltDrivesElevatorAndAileron() {
        SensorManager sensors = (SensorManager) flight.getSystemService(Context.SENSOR_SERVICE);
        // Registers a fake accelerometer before gravity mode is turned on, so the screen has one
        // to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        flight.findViewById(R.id.gravity).performClick();
        assertEquals(R.drawable.gravity_press, Screens.image(flight.findViewById(R.id.gravity)));

        // Values are forward, side and 9.8 on z. ±4 gives 191 or 64 and ±9 reaches the limits,
        // while -0.5 to the side stays at 128.
        tilt(sensors, accelerometer, -4, 4);
        assertEquals(191, AirSld.elev);
        assertEquals(191, AirSld.aile);
        tilt(sensors, accelerometer, 4, -4);
        assertEquals(64, AirSld.elev);
        assertEquals(64, AirSld.aile);
        tilt(sensors, accelerometer, -9, 9);
        assertEquals(255, AirSld.elev);
        assertEquals(255, AirSld.aile);
        tilt(sensors, accelerometer, 9, -0.5f);
        assertEquals(0, AirSld.elev);
        assertEquals("level within one degree", 128, AirSld.aile);

        // Turning gravity mode off returns both axes to 128.
        flight.findViewById(R.id.gravity).performClick();
        assertEquals(128, AirSld.elev);
        assertEquals(128, AirSld.aile);
        assertEquals(R.drawable.gravity_off, Screens.image(flight.findViewById(R.id.gravity)));
    }

    private static void tilt(SensorManager sensors, Sensor sensor, float forward, float side) {
        // The shadow delivers the event to the registered listeners before returning, so values
        // can be checked without idling.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {forward, side, 9.8f}).build());
    }
}
