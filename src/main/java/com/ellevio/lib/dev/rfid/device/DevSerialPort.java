/*
 * Wraps a JSerialPort as the RFID Device and reports each connect and disconnect to one optional
 * listener. State changes are dropped while no listener is set. getSerialPort() exposes the same
 * port object that connect and disconnect open and close.
 */
package com.ellevio.lib.dev.rfid.device;

import com.ellevio.lib.dev.rfid.device.event.IConnectionStateListener;
import com.ellevio.lib.dev.rfid.type.ConnectionState;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.jcomm.JSerialPort;

/**
 * RFID module on a serial port. connect() reports Connecting, then Connected once the port is
 * open (Disconnected when it is not); disconnect() reports Disconnected.
 */
public class DevSerialPort extends Device {

	private static final String TAG = DevSerialPort.class.getSimpleName();

	private final JSerialPort mPort;
	/**
	 * One listener at most; setListener replaces it, and null turns notices off.
	 */
	private IConnectionStateListener mListener;

	public DevSerialPort(String port, int baud) {
		mPort = new JSerialPort(port, baud);
	}

	public void setListener(IConnectionStateListener listener) {
		mListener = listener;
	}

	public boolean connect() {
		// Connecting is reported before the open is tried, so a failed open shows up as Connecting
		// followed by Disconnected.
		notifyState(ConnectionState.Connecting);
		if (!mPort.connect()) {
			ATLog.e(TAG, "ERROR. connect() - Failed to open [%s]", mPort.getName());
			notifyState(ConnectionState.Disconnected);
			return false;
		}
		notifyState(ConnectionState.Connected);
		return true;
	}

	public void disconnect() {
		mPort.disconnect();
		// Disconnected is reported even when the port was never open.
		notifyState(ConnectionState.Disconnected);
	}

	@Override
	public JSerialPort getSerialPort() {
		return mPort;
	}

	private void notifyState(ConnectionState state) {
		if (mListener != null) {
			mListener.onStateChanged(state);
		}
	}
}
