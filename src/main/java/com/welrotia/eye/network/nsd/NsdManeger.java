/*
 * Lazily created singleton that owns the NSD scanner and the set of discovered network devices.
 * The scanner exists only from Jelly Bean on; below that, registration is skipped and
 * isNsdSuported reports false.
 */
package com.welrotia.eye.network.nsd;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

public class NsdManeger {

	private static NsdManeger instance = null;
	private NetworkScanner NS = null;
	private boolean suported = false;

	private Set<NetworkDevice> networkDevices = new HashSet<>();

	private NsdManeger() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NS = new NetworkScanner();
			suported = true;
		}
	}

	public static synchronized NsdManeger getInstance() {
		if (instance == null) {
			instance = new NsdManeger();
		}
		return instance;
	}
	
	public boolean isNsdSuported() {
		return suported;
	}

	/**
	 * Passing false does nothing here.
	 */
	public void setAsNetworkDevice(boolean turnOn) {
		if (suported) {
			if (turnOn)
				NS.registerService();
		}
	}

	protected void addNetworkDevice(NetworkDevice networkDevice) {
		networkDevices.add(networkDevice);
	}
	
	protected void remmoveNetworkDevice(NetworkDevice networkDevice) {
		networkDevices.remove(networkDevice);
	}
}
