package com.welrotia.eye.network;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class Check {

	/**
	 * @return the HTTP status code that url answers with, 0 when it can't be reached
	 */
	public static int server(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code;
		} catch (Exception e) {
			Log.w("Check", url + ": " + e.getMessage());
			return 0;
		}
	}
}
