/*
 * Module state events, each carrying the text that toString() returns, e.g. DeviceConnect prints
 * "Device Connect".
 */
package com.ellevio.lib.dev.barcode.type;

/**
 * State events of a barcode module.
 */
public enum EventType {
	Unknown("Unknown"),
	SystemPowerUp("System Power Up"),
	SystemPowerDown("System Power Down"),
	DeviceConnect("Device Connect"),
	DeviceDisconnect("Device Disconnect");

	private String name;

	private EventType(String name) {
		this.name = name;
	}

	public String toString() {
		return this.name;
	}
}
