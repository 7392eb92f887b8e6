package com.welrotia.eye.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrotia.eye.network.NetworkStatus;
import com.welrotia.eye.notification.NotificationHandler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server extends Service implements Runnable {
	private int port = 8080;
	private ServerSocket serversocket = null;
	private Context context;
	private String ip;
	private static boolean started = false;
	private PowerManager.WakeLock wakeLock = null;
	private PowerManager powerManager = null;
	private WifiManager.WifiLock wifiLock = null;
	private WifiManager wifiManager = null;
	private SharedPreferences settings = null;
	private ExecutorService executor = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("Server", "In onStartCommand");
		// A start delivered again while the server runs leaves it as it is.
		if (started) {
			return START_NOT_STICKY;
		}

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		String portString = settings.getString("prefPort", "8080");
		this.context = getApplicationContext();
		this.port = Integer.parseInt(portString);

		if (port < 1024) {
			this.port = 8080;
		}
		this.started = true;
		NetworkStatus netStatus = new NetworkStatus(this);
		this.ip = netStatus.getIP();
		Log.d("Server", "Adress: http://" + this.ip + ":" + this.port);
		NotificationHandler.getInstance(this).showNotification("http://" + this.ip + ":" + this.port);
		keapAlive(true);
		this.executor = Executors.newFixedThreadPool(4);

		new Thread(this).start();
		return START_NOT_STICKY;
	}

	public void onLowMemory() {
		Log.w("Server", "onLowMemory: kris");
		System.gc();
		super.onLowMemory();
	}

	public void run() {
		BufferedReader input = null;
		DataOutputStream output = null;
		Socket connectionsocket = null;

		try {
			Log.i("Server", "Starting on port:" + port);
			serversocket = new ServerSocket(port);

			this.started = true;
		} catch (IOException e) {
			Log.w("Server", "Error new ServerSocket: " + e.getMessage());
			this.started = false;
			return;
		}

		try {
			while (started == true) {
				Log.i("Server", "Server idle.....");
				connectionsocket = serversocket.accept();
				input = new BufferedReader(new InputStreamReader(connectionsocket.getInputStream()));
				output = new DataOutputStream(connectionsocket.getOutputStream());
				executor.execute(new HttpRequest(connectionsocket, input, output, this));
			}

		} catch (IOException e) {
			Log.d("Server", e.getMessage());
		}
		closeSocket();
		Log.i("Server", "Server is now stopt");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private synchronized void closeSocket() {
		try {
			if (serversocket != null && !serversocket.isClosed()) {
				serversocket.close();
			}
		} catch (IOException e) {
			Log.w("Server", e.getMessage());
		}
	}

	public void onDestroy() {
		Log.i("Server", "onDestroy");
		this.started = false;
		keapAlive(false);
		NotificationHandler.getInstance(this).removeNotification();
		closeSocket();
		if (executor != null) {
			executor.shutdown();
		}
		super.onDestroy();
	}

	public static boolean isStarted() {
		return started;
	}

	@SuppressLint("Wakelock")
	private void keapAlive(boolean bea) {

		if (powerManager == null) {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Android HTTP server wakeLock");
		}

		if (wifiManager == null) {
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Android HTTP server wifiLock");
		}

		if (!wakeLock.isHeld() && bea == true) {
			wakeLock.acquire();
		}

		if (wakeLock.isHeld() && bea == false) {
			wakeLock.release();
		}

		if (!wifiLock.isHeld() && bea == true) {
			wifiLock.acquire();
		}

		if (wifiLock.isHeld() && bea == false) {
			wifiLock.release();
		}

	}

	public Context getContext() {
		return this.context;
	}

}
