/*
 * Returns the device's IPv4 address as dotted text, read from the Wi-Fi connection when Wi-Fi is
 * enabled. Otherwise it falls back to the first suitable address found on any network interface.
 */
package com.zenvevan.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtils {
	/**
	 * 获取手机的IP地址
	 */
	public static String getIpAddress(Context context) {
		// 获取wifi服务
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String ipAddress = null;
		// 判断wifi是否开启
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			 int ip = wifiInfo.getIpAddress();
			 // When Wi-Fi is on but has no address, getIpAddress() yields 0, which formats as
			 // 0.0.0.0.
			 ipAddress=intToIp(ip);
		} else {
			ipAddress = getIpAddress();
		}

		return ipAddress;
	}

	/**
	 * WifiInfo stores the first octet in the lowest byte, so the bytes are read from low to high:
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 获取第一个非回环、非链路本地的IP地址
	 */
	private static String getIpAddress() {
		String ip=null;
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface nif = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = nif.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr
							.nextElement();
					// Returns the first address that is neither loopback nor link-local, which may
					// be IPv6. The result is null when none is found or the enumeration fails.
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return ip;
	}

}
