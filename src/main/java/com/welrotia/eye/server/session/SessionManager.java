/*
 * Keeps one Session per client address in a lazily created singleton and sets each new session's
 * trusted flag from shared preferences. loggIn marks a session trusted when the given value equals
 * the MD5 hex of the stored password, and setAllSessionTrusted overwrites the flag on every stored
 * session.
 */
package com.welrotia.eye.server.session;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrotia.eye.ServerApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionManager {
	private String tag ="SessionManager";
	private static SessionManager instance = null;
	private Map<String,Session> SessionsMap = new HashMap<String,Session>();
	private SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ServerApplication.getAppContext());

	private SessionManager () {
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
    }
	
	public Session getSession(String inetAddress) {
		Session session = null;
		if (SessionsMap.containsKey(inetAddress))
			session = SessionsMap.get(inetAddress);
		else {
			// With prefPasswordLock absent or false, the new session starts trusted.
			session = new Session(inetAddress,!settings.getBoolean("prefPasswordLock", false));
			SessionsMap.put(inetAddress, session);
		}
		return session;
	}
	
	/**
	 * Expects the lowercase hex MD5 of the password, not the password itself; returns "1" on a
	 * match, otherwise "0", also when no password is stored.
	 */
	public String loggIn(Session s,String password) {
		String correctPassword = getMD5(settings.getString("prefPassword",null));
		if (correctPassword == null) {
			Log.w(tag,"Password null");
			return "0";
		} else if(correctPassword.equals(password)) {
			s.setTrusted(true);
			return "1";
		} else {
			return "0";
		}
	}
	
	/**
	 * Only sessions already in the map change; sessions created later still take their flag from
	 * the preference.
	 */
	public void setAllSessionTrusted(boolean trusted) {
		Iterator<String> i = SessionsMap.keySet().iterator();
		while (i.hasNext()) {
			SessionsMap.get(i.next()).setTrusted(trusted);
		}
	}
	
	private String getMD5(String input) {
		// No stored password: nothing to hash
		if (input == null)
			return null;
		try { 
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] messageDigest = md.digest(input.getBytes());
			BigInteger number = new BigInteger(1, messageDigest);
			String hashtext = number.toString(16);
			// Zero pad to the full 32 hex chars.
			while (hashtext.length() < 32 ) {
				hashtext = "0" + hashtext;
			}
				return hashtext;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
