/*
 * Reads a text asset under the app's WEB-INF asset folder into a String, through the context that
 * ServerApplication gives.
 */
package com.welrotia.eye.tools;

import android.util.Log;

import com.welrotia.eye.ServerApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebTools {
	private static final String tag = "WebTools";

	/**
	 * @return the text of the asset WEB-INF/name, the pages that are not served as files
	 */
	public static String getWebInfData(String name) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			InputStream in = ServerApplication.getAppContext().getAssets().open("WEB-INF/" + name);
			byte[] buffer = new byte[4096];
			int read;
			// Copies in chunks of up to 4096 bytes until read returns -1 at the end of the asset.
			while ((read = in.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
			in.close();
		} catch (IOException e) {
			// A missing asset or failed read is only logged, so the caller gets what was read so
			// far, an empty string if open failed.
			Log.w(tag, "Can't read WEB-INF/" + name + ": " + e.getMessage());
		}
		// Decodes the bytes with the platform's default charset.
		return data.toString();
	}
}
