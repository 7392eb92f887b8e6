/*
 * Shows and clears the app's ongoing "started" notification, which opens MainActivity when tapped.
 * One instance is shared and built from the first context passed to getInstance. It reads the
 * default shared preferences, so the user can turn the notification off through prefNotification.
 */
package com.welrotia.eye.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.welrotia.eye.MainActivity;
import com.welrotia.eye.R;

public class NotificationHandler {
	private NotificationManager mNM;
	private Context context;
	private static NotificationHandler instance = null;
	private SharedPreferences settings;

	private NotificationHandler(Context context) {
		this.context = context;
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static NotificationHandler getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHandler(context);
		}
		return instance;
	}

	public void showNotification(String contents) {
		// Shows nothing when the preference is false; the preference defaults to true when it has
		// never been set.
		if (settings.getBoolean("prefNotification", true)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(
							context.getResources().getString(R.string.app_name)
									+ " "
									+ context.getResources().getString(
											R.string.is_started)).setOngoing(true)
					.setContentText(contents).setAutoCancel(false);

			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			// Reusing the same fixed id replaces the earlier notification instead of stacking a
			// new one, so repeated calls just update the text.
			mNM.notify(2719, mBuilder.build());
		}
	}
	
	public void removeNotification() {
		// Cancels every notification this app has posted, not only the one shown above.
		mNM.cancelAll();
	}
}
