/*
 * Stand-in for the device's module power switches: runs in place of ModuleControl's native under
 * Robolectric and sets the power lines of the simulated hardware (DeviceStandIn).
 */
package com.ellevio.lib.system;

import com.ellevio.lib.standin.DeviceStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ModuleControl.class)
public class ShadowModuleControl {

	@Implementation
	protected static int nativeSetPower(int device, int on) {
		DeviceStandIn.setPower(device, on != 0);
		return 0;
	}
}
