/*
 * Advertises this device over DNS-SD as an HTTP service named PhoneEye on the application's port,
 * and handles discovery callbacks for other such services. NsdManeger creates it and calls
 * registerService. The scanner is both the registration and the discovery listener, so this same
 * object must be passed when stopping. Found services of the right type and name, other than this
 * device's own registration, are resolved to a host and port and added to NsdManeger's device set,
 * and lost services are removed from it.
 */
package com.welrotia.eye.network.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.welrotia.eye.ServerApplication;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NetworkScanner implements NsdManager.RegistrationListener, NsdManager.DiscoveryListener {
	private static final String SERVICE_NAME = "PhoneEye";
	private static final String SERVICE_TYPE = "_http._tcp.";
	private final String tag = "NetworkScanner";
	/**
	 * Holds the name the system actually registered, which NSD may change from SERVICE_NAME to
	 * avoid a conflict; onServiceFound compares against it to skip this device.
	 */
	private String mServiceName = "";
	
	private NsdManager mNsdManager;

	protected NetworkScanner() {
		mNsdManager = (NsdManager) ServerApplication.getAppContext().getSystemService(Context.NSD_SERVICE);

	}

	/**
	 * Uses this object as the listener for both calls, because NsdManager identifies each
	 * operation by the listener it was started with.
	 */
	protected void stopService() {
		mNsdManager.stopServiceDiscovery(this);
		mNsdManager.unregisterService(this);
	}

	protected void registerService() {
		NsdServiceInfo serviceInfo = new NsdServiceInfo();
		serviceInfo.setServiceName(SERVICE_NAME);
		serviceInfo.setServiceType(SERVICE_TYPE);
		serviceInfo.setPort(ServerApplication.getPort());
		mNsdManager.registerService(serviceInfo,
				NsdManager.PROTOCOL_DNS_SD, this);
	}

	@Override
	public void onServiceRegistered(NsdServiceInfo serviceInfo) {
		Log.d(tag, "In onServiceRegistered: "
				+ serviceInfo.getServiceName());

		mServiceName = serviceInfo.getServiceName();
	}

	@Override
	public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
		Log.d(tag, "In onServiceUnregistered: " + serviceInfo.getServiceName());

	}

	@Override
	public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		Log.w(tag, "In onRegistrationFailed: " + serviceInfo.getServiceName()
				+ " ErrorCode: " + errorCode);

	}

	@Override
	public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		Log.w(tag, "In onUnregistrationFailed: " + serviceInfo.getServiceName()
				+ " ErrorCode: " + errorCode);
	}

	@Override
	public void onServiceFound(NsdServiceInfo service) {
		Log.d(tag, "Service discovery success" + service);
		// Checks run in order: a wrong type is ignored, this device's own registration is ignored,
		// and only names containing PhoneEye are resolved, so a renamed peer such as "PhoneEye
		// (2)" still matches.
		if (!service.getServiceType().equals(SERVICE_TYPE)) {
			Log.d(tag, "Unknown Service Type: " + service.getServiceType());
		} else if (service.getServiceName().equals(mServiceName)) {
			Log.d(tag, "Same machine: " + mServiceName);
		} else if (service.getServiceName().contains(SERVICE_NAME)){
			// A found service has no host or port until it is resolved.
			mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
				@Override
				public void onServiceResolved(NsdServiceInfo resolved) {
					// Stores the resolved port and host string in the shared device set;
					// duplicates collapse according to NetworkDevice equality.
					NsdManeger.getInstance().addNetworkDevice(new NetworkDevice(resolved.getPort(),resolved.getHost().toString(),true));
				}

				@Override
				public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
					Log.w(tag, "onResolveFailed: " + serviceInfo.getServiceName() + " ErrorCode: " + errorCode);
				}
			});
		}		
	}

	@Override
	public void onServiceLost(NsdServiceInfo service) {
		// Builds a new NetworkDevice for removal, so a stored entry is removed only when
		// NetworkDevice equality matches on these fields. A lost service carries no host.
		NsdManeger.getInstance().remmoveNetworkDevice(new NetworkDevice(service.getPort(),String.valueOf(service.getHost()),true));		
	}

	@Override
	public void onStartDiscoveryFailed(String serviceType, int errorCode) {
		Log.w(tag, "onStartDiscoveryFailed - serviceType: " + serviceType
				+ " errorCode: " + errorCode);
	}

	@Override
	public void onDiscoveryStarted(String serviceType) {
		Log.d(tag, "onDiscoveryStarted");
	}

	@Override
	public void onDiscoveryStopped(String serviceType) {
		Log.d(tag, "onDiscoveryStopped");
	}

	@Override
	public void onStopDiscoveryFailed(String serviceType, int errorCode) {
		Log.e(tag, "onStopDiscoveryFailed : Error code:" + errorCode
				+ " serviceType: " + serviceType);
		// Asks again to stop discovery with the same listener after a failed stop.
		mNsdManager.stopServiceDiscovery(this);
	}
}
