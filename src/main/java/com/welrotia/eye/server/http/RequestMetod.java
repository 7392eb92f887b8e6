/*
 * Parses a request line's method.
 */
package com.welrotia.eye.server.http;

import android.util.Log;

public enum RequestMetod {
	GET,
	HEAD;
	
	/**
	 * Prefix match after trimming: "GETX" gives GET; anything else logs and returns null.
	 */
	public static RequestMetod getMetod(String request) {
		RequestMetod metod = null;
		String r = request.trim(); 
		if (r.startsWith("GET"))
			metod = GET;
		else if (r.startsWith("HEAD"))
			metod = HEAD;
		else
			Log.wtf("RequestMetod", "Not identify: " + r);
		return metod;
	}
}
