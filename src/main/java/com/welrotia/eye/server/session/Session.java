/*
 * Records a client address and a trusted flag; only the session package or subclasses can create
 * it or change the flag.
 */
package com.welrotia.eye.server.session;

public class Session {
	private String inetAddress;
	private boolean trusted;
	
	protected Session(String inetAddress, boolean trusted) {
		this.inetAddress = inetAddress;
		this.trusted = trusted;
	}
	
	public boolean isTrusted() {
		return trusted;
	}
	
	protected void setTrusted(boolean trusted) {
		this.trusted = trusted;
    }
	
	public String getInetAddress() {
		return inetAddress;
	}
}
