/*
 * Maps each built-in module to a device number and passes on/off requests to the native setPower,
 * turning the flag into 1 or 0. The library is loaded once in the static block. If that load
 * fails, each later call raises UnsatisfiedLinkError, which setPower catches and logs.
 */
package com.ellevio.lib.system;

import com.ellevio.lib.diagnostics.ATLog;

/**
 * Power switches of the built-in modules. The switching itself is done by the device's native
 * library; a missing library is logged and leaves the power as it is.
 */
public class ModuleControl {

	private static final String TAG = ModuleControl.class.getSimpleName();

	/**
	 * Device numbers passed to nativeSetPower; RFID has separate entries for the device and the
	 * module.
	 */
	private static final int DEVICE_1D_BARCODE = 1;
	private static final int DEVICE_2D_BARCODE = 2;
	private static final int DEVICE_RFID = 3;
	private static final int MODULE_RFID = 4;

	static {
		try {
			System.loadLibrary("modulecontrol");
		} catch (UnsatisfiedLinkError ule) {
			ATLog.e(TAG, "ERROR. Could not load library : %s", ule.getMessage());
		}
	}

	public static void power1dBarcodeDevice(boolean on) {
		setPower(DEVICE_1D_BARCODE, on);
	}

	public static void power2dBarcodeDevice(boolean on) {
		setPower(DEVICE_2D_BARCODE, on);
	}

	public static void powerRfidDevice(boolean on) {
		setPower(DEVICE_RFID, on);
	}

	public static void powerRfidModule(boolean on) {
		setPower(MODULE_RFID, on);
	}

	private static void setPower(int device, boolean on) {
		try {
			// A negative native return marks a failed switch and is only logged; callers get no
			// result either way.
			if (nativeSetPower(device, on ? 1 : 0) < 0) {
				ATLog.e(TAG, "ERROR. setPower(%d, %s) - Failed to switch power", device, on);
			}
		} catch (UnsatisfiedLinkError ule) {
			ATLog.e(TAG, "ERROR. setPower(%d, %s) - %s", device, on, ule.getMessage());
		}
	}

	// JNI functions

	private static native int nativeSetPower(int device, int on);
}
