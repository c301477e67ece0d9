/*
 * Callback for link state changes. DevSerialPort calls it on the same thread that runs connect or
 * disconnect.
 */
package com.ellevio.lib.dev.rfid.device.event;

import com.ellevio.lib.dev.rfid.type.ConnectionState;

/**
 * Told when the link to a module changes state.
 */
public interface IConnectionStateListener {
	void onStateChanged(ConnectionState state);
}
