/*
 * A broadcast receiver that keeps an ImageView's level at the Wi-Fi signal strength from 0 to 4,
 * and sets it to 0 when the network disconnects or Wi-Fi is disabled. Its static helpers read the
 * connection info: they compare the first three IP octets with two fixed prefixes, find the first
 * non-loopback IPv4 address, and test the SSID for a fixed prefix. onReceive uses the context kept
 * from the constructor, not the one passed with the broadcast.
 */
package com.renberio.symago;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class WifiStateReceiver extends BroadcastReceiver {


	private ImageView wifiStateImage;
	/**
	 * Static, so each new receiver replaces the context that all instances use.
	 */
	static Context context;
	/**
	 * Last raw reading in dBm, or 0 when there is no IP; it is updated only on RSSI-change
	 * broadcasts.
	 */
	public int rssi;

	public WifiStateReceiver(Context context, ImageView wifiStateImage) {

		this.wifiStateImage = wifiStateImage;
		this.context = context;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {

		System.out.println(intent.getAction());
		
		// Only three actions are handled; any other is printed and ignored.
		if(intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {// 信号强度变化时产生的广播
			int strength = getStrength(context);
			wifiStateImage.setImageLevel(strength);
			rssi = getRssi(context);

		} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// Only DISCONNECTED resets the icon; a new connection shows up on the next RSSI
			// broadcast.
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// 检查网络连接状态
			if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {// 网络状态为“已断开”
				int strength = 0;// 无网络连接时的链接强度
				wifiStateImage.setImageLevel(strength);
				
			}
		} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {// Wlan状态发生变化
			// The default when the extra is missing is DISABLED, so such a broadcast also clears
			// the icon.
			int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
			if (wifistate == WifiManager.WIFI_STATE_DISABLED) {// Wlan未开启
				int strength = 0;// 无网络连接时的链接强度
				wifiStateImage.setImageLevel(strength);
			}
		}

	}

	public int getRssi(Context context) {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();

		// 获得信号强度值
		int level = 0;
		// An IP of 0 is taken as no connection, and 0 is returned; a connected RSSI in dBm is
		// normally negative.
		if (info.getIpAddress() != 0) {
			level = info.getRssi();
		} else {
			level = 0;
		}

		return level;
	}

	public int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();


		
		// 获得信号强度值
		int level = 0;
		if (info.getIpAddress() != 0) {
			// Five levels map the RSSI to 0..4, the range used for the image level.
			level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
			// For one manufacturer, level 3 is raised to 4.
			if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
				if (level == 3) {
					level = 4;
				}
			}

		} else {
			level = 0;
		}

		return level;
	}

	/**
	 * Returns 2 when the first three octets match either fixed prefix and 1 otherwise, including
	 * when Wi-Fi is not connected.
	 */
	public static int getIpAddress(Context context) {  
        WifiManager wifiManager = (WifiManager)  
                context.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
        int ipAddress = wifiInfo.getIpAddress();  
        String ip = intToIp(ipAddress);  
        String ip1 = "175.16.10";  
        String ip2 = "192.168.30";  
  
        if(ip1.equals(ip)||ip2.equals(ip)){  
            return 2;  
        }else{  
            return 1;  
        }  
    }  


    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
     * string when there is none or the enumeration fails.
     */
    public static String getLocalHostIp()  
    {  
        String ipaddress = "";  
        try  
        {  
            Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces();  
            // 遍历所用的网络接口  
            while (en.hasMoreElements())  
            {  
                // 得到每一个网络接口绑定的所有ip  
                NetworkInterface nif = en.nextElement();  
                Enumeration<InetAddress> inet = nif.getInetAddresses();  
              
                for (; inet.hasMoreElements();)  
                {  
                    InetAddress ip = inet.nextElement();  
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address)  
                    {  
                        ipaddress = ip.getHostAddress();  
                        return ipaddress;  
                    }  
                }  
            }  
        }  
        catch (SocketException e)  
        {  
                Log.e("feige", "获取本地ip地址失败");  
                e.printStackTrace();  
        }  
        return ipaddress;  
  
    }  
    /**
     * Reads the low byte first, so the lowest byte becomes the first part; only three bytes are
     * used. An int whose bytes from low to high are 1, 2, 3, 4 gives "1.2.3".
     */
    public static String intToIp(int i) {  
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);  
  
    }  
    public static boolean getWifiName(Context con){
    	WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiname = wifiInfo.getSSID();
		// getSSID wraps the name in double quotes, which must be removed before the prefix check.
		wifiname = wifiname.replaceAll("\"", "");
		String[] ssid = {"FPV_"};
    	boolean flag = false;
    	for (int i =0 ; i < ssid.length;i++){
    		// The SSID must be strictly longer than the prefix, so an SSID equal to the prefix
    		// alone returns false.
    		if(wifiname.length()>ssid[i].length()){
	    		String wifipre = wifiname.substring(0,ssid[i].length());
		    	if(ssid[i].equals(wifipre)){
		    		flag = true;
		    	}
    		}
    	}
    	return flag;
    }

}
