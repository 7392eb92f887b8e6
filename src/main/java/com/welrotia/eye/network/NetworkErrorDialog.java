/*
 * Builds and immediately shows a three-button dialog over the given MainActivity when the network
 * is unavailable, and acts as its own click listener. Two buttons send the user to the system
 * Wi-Fi or wireless settings so a connection or hotspot can be set up; the third stops the Server
 * service and closes the activity.
 */
package com.welrotia.eye.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.welrotia.eye.MainActivity;
import com.welrotia.eye.R;
import com.welrotia.eye.server.Server;

public class NetworkErrorDialog implements DialogInterface.OnClickListener {
	private Context context = null;
	AlertDialog dialog;
	MainActivity ma = null;

	/**
	 * Constructing the object is enough to display the dialog; no separate show call is needed.
	 */
	public NetworkErrorDialog(MainActivity mainActivity) {
		ma = mainActivity;
		context = mainActivity;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getResources().getString(R.string.network_error));
		dialog.setMessage(context.getResources().getString(
				R.string.network_error_message));

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context
				.getResources().getString(R.string.wifi), this);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,  context
				.getResources().getString(R.string.hotspot), this);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,  context
				.getResources().getString(R.string.exit), this);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case DialogInterface.BUTTON_POSITIVE:
			// Stops the Server service before finishing, because a started service keeps running
			// after its activity closes unless it is stopped.
			Intent intent = new Intent(ma, Server.class);
			ma.stopService(intent);
			ma.finish();
			break;
		default:
			break;
		}
	}
}
