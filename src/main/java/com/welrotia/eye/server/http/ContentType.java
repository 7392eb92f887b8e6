/*
 * Names the MIME types the server knows; each constant holds its MIME type text, which getText
 * returns.
 */
package com.welrotia.eye.server.http;

public enum ContentType {
	TEXT_HTML					("text/html"),
	TEXT_XML					("text/xml"),
	TEXT_CSS					("text/css"),
	TEXT_JS						("text/javascript"),
	IMAGE_JPEG					("image/jpeg"),
	IMAGE_PNG					("image/png"),
	IMAGE_GIF					("image/gif"),
	IMAGE_ICO					("image/x-icon"),
	APPLICATION_ZIP				("application/zip"),
	/**
	 * The live JPEG stream answers with this type, followed by its boundary.
	 */
	MULTIPART_X_MIXED_REPLACE	("multipart/x-mixed-replace");
	
	private String text;
	
	private ContentType(String text) {
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
}
