/*
 * Reads the device's connectivity, Wi-Fi and hotspot state through Android system services and
 * network interfaces. The constructor captures the active network, the Wi-Fi network info and the
 * current Wi-Fi connection once, so the connection queries report that snapshot rather than live
 * state, and a new instance is needed to refresh it. getIP walks the addresses of all up,
 * non-loopback interfaces and also sets the flag read by hasLocalAdress, so that flag stays false
 * until getIP has run. getWifiStrength is static and uses the application context instead of the
 * instance.
 */
package com.welrotia.eye.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.welrotia.eye.ServerApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetworkStatus {
	private ConnectivityManager connectivityManager = null;
	private NetworkInfo activeNetwork = null;
	private NetworkInfo wifiNetworkInfo = null;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo = null;
	/**
	 * Set only by getIP when an address starting with 192 is found, and never reset to false
	 * afterwards.
	 */
	private boolean LocalAddressAvailable = false;

	public NetworkStatus(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
	}

	public boolean isConnectedToWifi() {
		return wifiNetworkInfo.isConnected();
	}

	public boolean hasLocalAdress() {
		return LocalAddressAvailable;
	}

	public boolean isConnectedToInternet() {

		// Any non-null active network from the constructor's snapshot counts as connected; its
		// type and subtype are only logged.
		if (activeNetwork == null) {
			Log.d("NetworkStatus", "Network is null");
			return false;
		} else {
			Log.d("NetworkStatus",
					"Network is type: " + activeNetwork.getType() + " : "
							+ activeNetwork.getSubtypeName());
			return true;
		}
	}

	public String nameOfConnectedWifi() {
		return wifiInfo.getSSID();
	}

	public String nameOfHotspot() {
		// getWifiApConfiguration is hidden, so it is looked up by reflection
		Method[] wmMethods = wifiManager.getClass().getDeclaredMethods();
		// The first matching method that invokes without an exception returns its SSID; if no
		// method matches, or every invocation throws, the result is null.
		for (Method method : wmMethods) {
			if (method.getName().equals("getWifiApConfiguration")) {
				WifiConfiguration wifiConfig;
				try {
					wifiConfig = (WifiConfiguration) method.invoke(wifiManager);
					Log.d("WifiManager", "SSID: " + wifiConfig.SSID);
					Log.d("WifiManager", "Hotspot config.status: "
							+ wifiConfig.status);
					Log.d("WifiManager", "config.toString(): "
							+ wifiConfig.toString());
					return wifiConfig.SSID;
				} catch (IllegalAccessException e) {
					Log.wtf("WifiManager", "Error: " + e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.wtf("WifiManager", "Error: " + e.getMessage());
				} catch (InvocationTargetException e) {
					Log.wtf("WifiManager", "Error: " + e.getMessage());
				}
			}
		}
		return null;
	}

	public String getIP() {
		String ip = null;
		try {
			ArrayList<InetAddress> ipAddress = getIPAddress();
			for (InetAddress ia : ipAddress) {
				ip = ia.getHostAddress();
				if (ia.getHostAddress().startsWith("192")) {
					LocalAddressAvailable = true;
					ip = ia.getHostAddress();
					break;
				}
			}
		} catch (SocketException e) {
			Log.wtf("MainActivity", "Can't get ip-adresses", e);
			return null;
		}
		return ip;
	}

	/**
	 * 
	 * @return 0-100 If wifi is available else return 0
	 */
	public static int getWifiStrength() {
		int result = 0;
		try {
			WifiManager wm = (WifiManager) ServerApplication.getAppContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Buckets the RSSI into 10 levels (0 to 9) and then scales by ten, so level 7 becomes
			// 70; any exception leaves the result at 0.
			result = WifiManager.calculateSignalLevel(
					wm.getConnectionInfo().getRssi(), 10);
			result = (int) ((result / 10d) * 100);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @return All IP-addresses of interfaces that are up and not loopback
	 * @throws SocketException
	 */
	private ArrayList<InetAddress> getIPAddress() throws SocketException {

		ArrayList<InetAddress> ipAddresses = new ArrayList<InetAddress>();
		// Gets the ipAddress of the device
		for (Enumeration<NetworkInterface> en = NetworkInterface
				.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface ni = en.nextElement();
			// Skips loopback and down interfaces; all addresses of the rest, IPv4 and IPv6 alike,
			// are collected in enumeration order.
			if (ni.isLoopback())
				continue;
			if (!ni.isUp())
				continue;
			for (Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses(); enumIpAddr
					.hasMoreElements();) {
				InetAddress ip = enumIpAddr.nextElement();
				Log.d("IPs: ", ip.toString());
				ipAddresses.add(ip);
			}
		}
		return ipAddresses;
	}
}
