/*
 * Keeps the Device given at construction and has no other state or behavior.
 */
package com.ellevio.lib.dev.rfid.module;

import com.ellevio.lib.dev.rfid.device.Device;

/**
 * Driver of the I900MA module; ATRfid900MAReader reaches it for nothing yet, so it only holds its
 * device.
 */
public class Module900MA {

	private final Device mDevice;

	public Module900MA(Device device) {
		mDevice = device;
	}
}
