/*
 * Opens the flight screen with Robolectric and checks what it shows and what it sends to the
 * board. Most tests set the static stick values in AirSld and the trim values in Seekbar_package,
 * or tap a control. They then read the latest 10-byte control packet through Screens.packet and
 * check one of its fields. Bytes 0 to 3 carry the sticks, 4 to 7 the trims along with their high
 * flag bits, 8 the one-shot flags, and 9 the checksum. Other tests check files written for photos
 * and recordings, WiFi list and channel choices, and the signal icon's drawable level.
 */
package com.renberio.symago;

import static com.renberio.symago.Screens.image;
import static com.renberio.symago.Screens.packet;
import static com.renberio.symago.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renberio.myview.AirSld;
import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The flight screen and what it sends to the board. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
    private final LogicWiFi board = LogicWiFi.getInstance();
    private NewlibStartActivity flight;

    @Before
    public void openFlightScreen() {
        // The card folder is set before the flight screen opens so photos have somewhere to go on
        // the card.
        board.SdCarDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        flight = Screens.flight();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveVideoIsDrawnInBothViewsAndFirmwareVersionShown() {
        assertEquals(1, board.IsConnect());
        // After 300 of idling, the firmware label shows version 1.2.
        Screens.idle(300);
        assertEquals("固件版本：1.2", ((TextView) flight.findViewById(R.id.textddd)).getText().toString());
        for (int id : new int[] {R.id.sView, R.id.sView_r}) {
            View view = flight.findViewById(id);
            // Lays the view out at 160×120 and draws it into a bitmap of the same size to inspect
            // its pixels.
            view.layout(0, 0, 160, 120);
            Bitmap shown = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            int a = shown.getPixel(10, 10), b = shown.getPixel(100, 60);
            // Only the blue (a & 0xff) and red ((a >> 16) & 0xff) channels are compared, as a grey
            // check.
            assertEquals("grey", a & 0xff, (a >> 16) & 0xff);
            // Two points on the frame must differ, so the view is not a single colour.
            assertNotEquals("a ramp, not one colour", a, b);
        }
    }

    @Test
    public void controlPacketsCarrySticksTrimsFlagsAndChecksum() {
        byte[] p = packet();
        assertEquals(10, p.length);
        // At rest the four sticks read 0x80, the four trims 0x20, and the flag byte 0.
        assertArrayEquals(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x20, 0x20, 0x20, 0x20, 0},
                Arrays.copyOf(p, 9));
        // For this packet: the XOR of four 0x80 is 0, of four 0x20 is 0, and with the flag 0 the
        // result stays 0; adding 0x55 gives 0x55.
        assertEquals(checksum(p), p[9]);
        // assertNotEquals compares arrays by reference, so this checks that each call yields a new
        // array.
        assertNotEquals("a new packet every 40 ms", p, packet());
    }

    @Test
    public void packetEncodingFoldsAxesAroundCentreAndMirrorsLowTrims() {
        AirSld.thro = 0x10;
        AirSld.elev = 0x90;
        AirSld.rudd = 0x70;
        AirSld.aile = 0x00;
        Seekbar_package.elev = 16;
        Seekbar_package.rudd = 0;
        Seekbar_package.aile = 40;
        byte[] p = packet();
        // Throttle is sent unchanged: 0x10 stays 0x10.
        assertEquals(0x10, p[0]);
        // Elevator 0x90 is above the 0x80 centre, so it is sent as 0x90 - 0x80 = 0x10.
        assertEquals("above centre the offset", 0x10, p[1]);
        // Rudder 0x70 is below centre, so it is mirrored as 0x7F - 0x70 = 0x0F; aileron 0x00
        // likewise becomes 0x7F.
        assertEquals("below centre mirrored", 0x0F, p[2]);
        assertEquals(0x7F, p[3]);
        assertEquals("trim 16 mirrored to 16", 16, p[5]);
        // Trims below 0x20 become 0x20 - v capped at 0x1f: 16 gives 16, and 0 gives 32, capped to
        // 0x1f.
        assertEquals("trim 0 mirrored, capped at 0x1f", 0x1f, p[6]);
        assertEquals("trims above 0x1f pass", 40, p[7]);
        assertEquals(checksum(p), p[9]);

        AirSld.elev = 0x70;
        // The elevator differs from the rudder: 0x70 becomes 0x80 + (0x7F - 0x70) = 0x8F.
        assertEquals("below centre elevator goes to the upper half", (byte) 0x8F, packet()[1]);
        assertEquals(16, flight.getSeekbarValue(16));
        assertEquals(0x1f, flight.getSeekbarValue(0));
        assertEquals(0x20, flight.getSeekbarValue(0x20));
    }

    @Test
    public void resetTrimsSendsBit0x20ForThreeSeconds() {
        Seekbar_package.elev = 40;
        // Saved trims are set so the reset can be seen overwriting the preferences as well as the
        // fields.
        PreferenceManager.getDefaultSharedPreferences(flight).edit().putInt("elev", 40).putInt("aile", 3).commit();
        tap(flight, R.id.resettune);
        assertEquals(32, Seekbar_package.elev);
        assertEquals(32, Seekbar_package.aile);
        assertEquals(32, Seekbar_package.rudd);
        assertEquals(32, PreferenceManager.getDefaultSharedPreferences(flight).getInt("elev", 0));
        assertFalse(flight.findViewById(R.id.resettune).isEnabled());
        // While the reset is held, the flag byte carries 0x20 and the button stays disabled; both
        // clear after 3000.
        assertEquals(0x20, packet()[8]);
        Screens.idle(3000);
        assertTrue(flight.findViewById(R.id.resettune).isEnabled());
        assertEquals(0, packet()[8]);
    }

    @Test
    public void speedAndHeadlightToggleTheirBitsAndImages() {
        tap(flight, R.id.speedbtn);
        tap(flight, R.id.head);
        byte[] p = packet();
        // The speed flag is the high bit of byte 5, and the headlight flag is the high bit of byte
        // 7; each tap toggles its bit and image.
        assertEquals(0x80, p[5] & 0x80);
        assertEquals(0x80, p[7] & 0x80);
        assertEquals(R.drawable.high_speed, image(flight.findViewById(R.id.speedbtn)));
        assertEquals(R.drawable.headbtn, image(flight.findViewById(R.id.head)));
        tap(flight, R.id.speedbtn);
        tap(flight, R.id.head);
        p = packet();
        assertEquals(0, p[5] & 0x80);
        assertEquals(0, p[7] & 0x80);
        assertEquals(R.drawable.low_speed, image(flight.findViewById(R.id.speedbtn)));
        assertEquals(R.drawable.headbtn_press, image(flight.findViewById(R.id.head)));
    }

    @Test
    public void oneKeyStopHoldsBit0x10ForOneSecond() {
        tap(flight, R.id.stopbtn);
        // One-key stop puts 0x10 in the flag byte and disables its button until 1000 has passed.
        assertEquals(0x10, packet()[8]);
        assertFalse(flight.findViewById(R.id.stopbtn).isEnabled());
        Screens.idle(1000);
        assertEquals(0, packet()[8]);
        assertTrue(flight.findViewById(R.id.stopbtn).isEnabled());
    }

    @Test
    public void takeoffAndLandingHoldTheirBitAndClearTheOther() {
        tap(flight, R.id.onekeystart_takeoff);
        byte[] p = packet();
        // Takeoff sets bit 0x40 of byte 7.
        assertEquals(0x40, p[7] & 0x40);
        assertEquals(R.drawable.takeoff_sel, image(flight.findViewById(R.id.onekeystart_takeoff)));
        tap(flight, R.id.onekeystart_landing);
        p = packet();
        // Landing puts 0x08 in the flag byte and clears the takeoff bit; the flag byte returns to
        // 0 after 1000.
        assertEquals(0x08, p[8]);
        assertEquals("landing clears takeoff", 0, p[7] & 0x40);
        Screens.idle(1000);
        assertEquals(0, packet()[8]);
        assertEquals(R.drawable.landing_nor, image(flight.findViewById(R.id.onekeystart_landing)));
    }

    @Test
    public void modeButtonSwapsAxesLabelsAndTrims() {
        // An off-centre elevator of 200 shows that switching mode re-centres it to 128.
        AirSld.elev = 200;
        tap(flight, R.id.mode);
        // Mode 2 is stored under "values" in test_info, the two displays get modes 4 and 3, and
        // the left label and button image change.
        assertEquals(2, flight.getSharedPreferences("test_info", 0).getInt("values", 0));
        assertEquals(4, NewlibStartActivity.show1.mode);
        assertEquals(3, NewlibStartActivity.show2.mode);
        assertEquals(flight.getString(R.string.lr), ((TextView) flight.findViewById(R.id.leftl)).getText().toString());
        assertEquals(R.drawable.mode2, image(flight.findViewById(R.id.mode)));
        assertEquals("re-centred", 128, AirSld.elev);
        tap(flight, R.id.mode);
        // A second tap switches back: show1 returns to mode 2 with the lrside label.
        assertEquals(2, NewlibStartActivity.show1.mode);
        assertEquals(flight.getString(R.string.lrside), ((TextView) flight.findViewById(R.id.leftl)).getText().toString());
    }

    @Test
    public void hideStopsPacketsAndShowRestartsThem() {
        // Ensures at least one packet exists before hiding.
        packet();
        tap(flight, R.id.hide);
        assertEquals(View.GONE, flight.findViewById(R.id.airslider).getVisibility());
        assertEquals(View.GONE, flight.findViewById(R.id.tinylayout).getVisibility());
        // Keeps a reference to the current packet array; the same reference after the wait shows
        // that nothing new was assigned.
        byte[] last = board.CtrlData;
        Screens.idle();
        try {
            // 150 ms covers several of the 40 ms packet periods.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertSame("no packets while hidden", last, board.CtrlData);
        tap(flight, R.id.hide);
        assertEquals(View.VISIBLE, flight.findViewById(R.id.airslider).getVisibility());
        // Showing the controls again restarts packets, so a new array appears.
        assertNotEquals(last, packet());
    }

    @Test
    public void menuCornerSlidesTheBottomBarUpAndBack() {
        // Positions are relative to the static screen height held by MainActivity; each check
        // allows 1 pixel of tolerance.
        int height = MainActivity.height;
        tap(flight, R.id.fly_hideclick);
        Screens.idle(300);
        // After the 300 animation the bottom bar sits at 0.88 of the height and takeoff at 0.4; a
        // second tap returns the bar to 0.98.
        assertEquals(0.88 * height, flight.findViewById(R.id.fly_bottom_back).getY(), 1);
        assertEquals(height * 0.4, flight.findViewById(R.id.onekeystart_takeoff).getY(), 1);
        assertEquals(R.drawable.menu_down, image(flight.findViewById(R.id.fly_corner)));
        tap(flight, R.id.fly_hideclick);
        Screens.idle(300);
        assertEquals(0.98 * height, flight.findViewById(R.id.fly_bottom_back).getY(), 1);
        assertEquals(R.drawable.menu_up, image(flight.findViewById(R.id.fly_corner)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsSavedOnThePhoneAndOnTheCard() {
        // Creates the card folder so the photo can be written there too.
        board.SdCarDir.mkdirs();
        Screens.idle(200);
        tap(flight, R.id.take_photo);
        // Exactly one .jpg, 160 pixels wide, lands in the phone's photo folder, one file lands on
        // the card, and a "snapshot" toast is shown.
        File[] photos = new File(FileManageSys.get_snapshot_path()).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertEquals(160, BitmapFactory.decodeFile(photos[0].getPath()).getWidth());
        assertEquals(1, board.SdCarDir.listFiles().length);
        assertEquals("snapshot", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingShowsATimerAndWritesVideoAndThumbnail() throws Exception {
        tap(flight, R.id.record);
        TextView time = flight.findViewById(R.id.record_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(R.drawable.recordvga_press, image(flight.findViewById(R.id.record)));
        Screens.idle(1500);
        // After 1500 of idling, the timer must reach 00:01.
        Screens.waitFor(() -> "00:01".equals(time.getText().toString()));
        // Milliseconds are truncated to whole seconds (65,999 ms gives 65 s, so 01:05), and
        // minutes do not roll into hours (720,000 ms gives 12:00).
        assertEquals("01:05", flight.lgformatTime(65_999));
        assertEquals("12:00", flight.lgformatTime(720_000));
        tap(flight, R.id.record);
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(0, board.RecordState());
        String[] files = new File(FileManageSys.get_record_path()).list();
        // Sorting puts the .jpg thumbnail before the .mp4 with the same stem, as 'j' comes before
        // 'm'.
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0].endsWith(".jpg"));
        assertEquals(files[0].replace(".jpg", ".mp4"), files[1]);
        assertTrue(new File(FileManageSys.get_record_path(), files[1]).length() > 0);

        tap(flight, R.id.record);
        // Bit 0x80 of byte 6 is set while recording.
        assertEquals(0x80, packet()[6] & 0x80);
        // Pausing the screen ends the recording and clears the bit; the second pair of files makes
        // 4 in total.
        Screens.opened.get(Screens.opened.size() - 1).pause();
        assertEquals("leaving the screen stops the recording", 0, board.RecordState());
        assertEquals("and the board is told", 0, packet()[6] & 0x80);
        assertEquals(4, new File(FileManageSys.get_record_path()).list().length);
    }

    @Test
    public void wifiListShowsDroneNetworksAndATapJoinsOne() {
        WifiManager wifi = (WifiManager) flight.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Of the three scanned networks, only the two FPV_WIFI_ ones are listed, in scan order.
        shadowOf(wifi).setScanResults(Arrays.asList(network("FPV_WIFI_1234"), network("HomeNet"), network("FPV_WIFI_99")));
        tap(flight, R.id.wifitext);
        ListView list = flight.findViewById(R.id.wifi_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("FPV_WIFI_99", ((ScanResult) list.getAdapter().getItem(1)).SSID);
        // Stopping the video first shows that a tap on a network restarts it.
        board.StopPlay();
        list.performItemClick(null, 1, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("video restarted", 1, board.IsConnect());
        // The configured SSID is quoted, as WifiConfiguration requires.
        assertEquals("\"FPV_WIFI_99\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void channelIsSentToTheBoardAndTheLabelUpdatedOnConfirm() {
        tap(flight, R.id.channeltextView);
        ListView channels = flight.findViewById(R.id.channeList);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // Thirteen channels are offered; position 4 sets channel 5.
        assertEquals(13, channels.getAdapter().getCount());
        channels.performItemClick(null, 4, 0);
        assertEquals(5, board.WiFiChannel);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button confirms the choice, after which the label updates and the list
        // hides.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals("Wifi Channel: 5", ((TextView) flight.findViewById(R.id.channeltextView)).getText().toString());
        assertEquals(View.GONE, channels.getVisibility());

        // With the video stopped, picking another channel leaves WiFiChannel at 5 and shows the
        // failure toast.
        board.StopPlay();
        channels.performItemClick(null, 8, 0);
        assertEquals(5, board.WiFiChannel);
        assertEquals("设置信道失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiIconFollowsTheSignal() throws Exception {
        WifiManager wifi = (WifiManager) flight.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        // A non-zero address makes the phone look connected, so the signal level is shown.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 1, 1, 7}));
        shadowOf(wifi).setConnectionInfo(info);
        ImageView icon = flight.findViewById(R.id.wifi);
        try {
            // The signal level is static in ShadowWifiManager, so it is reset to full in finally
            // even if the check fails; half signal gives level 2.
            ShadowWifiManager.setSignalLevelInPercent(0.5f);
            broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
            assertEquals(2, icon.getDrawable().getLevel());
        } finally {
            ShadowWifiManager.setSignalLevelInPercent(1f);
        }
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Full signal gives level 4.
        assertEquals(4, icon.getDrawable().getLevel());
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        false, NetworkInfo.State.DISCONNECTED)));
        assertEquals("network disconnected", 0, icon.getDrawable().getLevel());
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // Turning WiFi off drops the icon to 0 even right after an RSSI update.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals("wifi off", 0, icon.getDrawable().getLevel());

        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {0, 0, 0, 0}));
        broadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals("disconnected", 0, icon.getDrawable().getLevel());
    }

    private void broadcast(Intent intent) {
        // Idles after sending so the screen's receivers run before the assertions.
        flight.sendBroadcast(intent);
        Screens.idle();
    }

    private static byte checksum(byte[] p) {
        // XOR of the nine bytes before the checksum, plus 0x55, kept to one byte.
        byte x = 0;
        for (int i = 0; i < 9; i++) {
            x ^= p[i];
        }
        return (byte) (x + 0x55);
    }

    private static ScanResult network(String ssid) {
        // A scan result with only the SSID set, which is all the list filter reads here.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }
}
