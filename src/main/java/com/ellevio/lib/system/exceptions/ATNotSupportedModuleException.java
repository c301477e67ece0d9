/*
 * A checked exception that records the device type at which a module is not supported;
 * getDeviceType returns that type and the message shows its display name.
 */
package com.ellevio.lib.system.exceptions;

import com.ellevio.lib.system.device.type.ATDeviceType;

import java.util.Locale;

public class ATNotSupportedModuleException extends Exception {
	
	private static final long serialVersionUID = 2000L;
	private final ATDeviceType mDevType;
	
	public ATNotSupportedModuleException(ATDeviceType devType) {
		// devType must not be null, because toString() is called on it before the field is set.
		super(String.format(Locale.US, "Not supported modeul at [%s]", devType.toString()));
		this.mDevType = devType;
	}
	
	public ATDeviceType getDeviceType() {
		return mDevType;
	}
}
