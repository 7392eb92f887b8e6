/*
 * Holds the port, host and phoneEye flag of a found server, with equality over all three fields.
 */
package com.welrotia.eye.network.nsd;

/**
 * A server found on the network by NetworkScanner.
 */
public class NetworkDevice {
	private int port;
	private String host;
	private boolean phoneEye;

	public NetworkDevice(int port, String host, boolean phoneEye) {
		this.port = port;
		this.host = host;
		this.phoneEye = phoneEye;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NetworkDevice))
			return false;
		NetworkDevice d = (NetworkDevice) o;
		// Two null hosts are equal; a null host never equals a non-null one.
		return port == d.port && phoneEye == d.phoneEye
				&& (host == null ? d.host == null : host.equals(d.host));
	}

	@Override
	public int hashCode() {
		// With port 8080, a null host and phoneEye true this gives 31 * (31 * 8080) + 1 = 7764881.
		return 31 * (31 * port + (host == null ? 0 : host.hashCode())) + (phoneEye ? 1 : 0);
	}
}
