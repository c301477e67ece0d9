/*
 * Declares the connection contract a device offers: availability and connection checks,
 * connect/disconnect, and byte streams.
 */
package com.ellevio.lib.system.comm;

import java.io.InputStream;
import java.io.OutputStream;

public interface IDevice {
	boolean isAvailable();
	boolean isConnected();
	boolean connect();
	void disconnect();
	InputStream getInputStream();
    OutputStream getOutputStream();
}
