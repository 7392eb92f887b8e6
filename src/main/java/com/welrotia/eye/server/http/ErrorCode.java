/*
 * Maps five HTTP error statuses to titles loaded from string resources.
 */
package com.welrotia.eye.server.http;

import com.welrotia.eye.R;
import com.welrotia.eye.Settings;

public enum ErrorCode {
	/**
	 * Each title is read once, at enum initialisation, so Settings.getContext() must already be
	 * usable then.
	 */
	ERROR_400		(Settings.getContext().getString(R.string.Error_400)),
	ERROR_403		(Settings.getContext().getString(R.string.Error_403)),
	ERROR_404		(Settings.getContext().getString(R.string.Error_404)),
	ERROR_500		(Settings.getContext().getString(R.string.Error_500)),
	ERROR_501		(Settings.getContext().getString(R.string.Error_501));
	
	private String title;
	
	private ErrorCode(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}
