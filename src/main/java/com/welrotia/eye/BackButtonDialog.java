/*
 * Builds and at once shows a two-button alert for an activity, with a title and message from
 * string resources, and handles its clicks itself. The negative button turns streaming off through
 * ServerApplication, stops the Server service and finishes the activity. The neutral button only
 * finishes the activity and does not stop the service.
 */
package com.welrotia.eye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welrotia.eye.server.Server;

/** 
 * Manage the back button dialog 
 *
 */
public class BackButtonDialog implements DialogInterface.OnClickListener{

	private AlertDialog dialog;
	private Activity activity = null;
	private Context context = null;
	
	public BackButtonDialog(Activity activity) {
		this.activity = activity;
		context = activity;
		// Because the constructor calls show, creating an instance is all a caller needs to do,
		// and the same object listens to both buttons.
		dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(context.getResources().getString(R.string.streaming));
		dialog.setMessage(context.getResources().getString(R.string.minimise_to_run_in_background));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.stop_and_exit), this);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.run_in_background), this);
		dialog.show();
	}

    /**
     * Any button other than BUTTON_NEGATIVE and BUTTON_NEUTRAL, including BUTTON_POSITIVE, does
     * nothing.
     */
    @Override
    public void onClick(DialogInterface parentDialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
            	ServerApplication.setStreming(false);
				Intent intent = new Intent(context, Server.class);
				context.stopService(intent);
				activity.finish();
            	break;
                                     
            case DialogInterface.BUTTON_NEUTRAL:
            	activity.finish();
            	break;
        }
        
    }
}
