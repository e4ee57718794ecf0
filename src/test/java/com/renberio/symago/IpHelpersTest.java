/*
 * Checks the app's Wi-Fi helpers against Robolectric's Wi-Fi service, whose connection info each
 * step rewrites through connect. One test walks three networks in turn: one on 192.168.30, one on
 * 10.0.0, then the host's own interfaces. For each it checks the dotted address, the small integer
 * the receiver returns, and whether the network name counts as a drone network.
 */
package com.renberio.symago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvevan.utils.IPUtils;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The phone's address, the subnet check and the drone network check. */
@RunWith(RobolectricTestRunner.class)
public class IpHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private final WifiInfo info = ShadowWifiInfo.newInstance();

    /**
     * Each call sets a new address and name on the one shared WifiInfo and hands it to the
     * WifiManager again, so it replaces the earlier connection. Octets above 127, such as 192,
     * become negative bytes but still give the same address.
     */
    private void connect(int a, int b, int c, int d, String ssid) throws Exception {
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) a, (byte) b, (byte) c, (byte) d}));
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void addressSubnetAndDroneNetwork() throws Exception {
        connect(192, 168, 30, 23, "FPV_WIFI_1234");
        assertEquals("192.168.30.23", IPUtils.getIpAddress(context));
        assertEquals(2, WifiStateReceiver.getIpAddress(context));
        assertTrue(WifiStateReceiver.getWifiName(context));

        connect(10, 0, 0, 5, "FPV_");
        assertEquals(1, WifiStateReceiver.getIpAddress(context));
        assertFalse("the prefix alone is no drone network", WifiStateReceiver.getWifiName(context));
        connect(10, 0, 0, 5, "HomeNet");
        assertFalse(WifiStateReceiver.getWifiName(context));

        // The host address depends on the machine running the test, so only its shape is checked:
        // empty, or four dotted numbers not starting with 127.
        String local = WifiStateReceiver.getLocalHostIp();
        assertTrue(local, local.isEmpty() || (local.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !local.startsWith("127.")));
        // With Wi-Fi off, the helper may return null; any address it does return must not be
        // loopback.
        wifi.setWifiEnabled(false);
        String any = IPUtils.getIpAddress(context);
        assertTrue(String.valueOf(any), any == null || !InetAddress.getByName(any).isLoopbackAddress());
    }
}
