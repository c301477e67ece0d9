/*
 * Keeps one shared RFID reader for the whole process and counts who holds it. getInstance builds
 * the reader from the module type stored in DeviceConfigManager, or auto-detects one through
 * checkAutoModule and checkModule when that type has no case of its own, and saves the detected
 * type. onDestroy releases one hold and destroys the reader at zero. wakeUp and sleep keep a
 * separate nesting count, so the module wakes on the first wakeUp and sleeps only when the
 * matching sleeps bring the count back to zero.
 */
package com.ellevio.lib.dev;

import com.ellevio.lib.dev.rfid.ATRfid900MAReader;
import com.ellevio.lib.dev.rfid.ATRfidATX00S1Reader;
import com.ellevio.lib.dev.rfid.GlobalData;
import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.DeviceConfigManager;
import com.ellevio.lib.system.device.type.RfidModuleType;

public class ATRfidManager {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final boolean DEBUG = true;
    private static final int LEVEL = 1;
	private static final String TAG = ATRfidManager.class.getSimpleName();
	private static final String VERSION = "2.21.2016092300";

    // ===========================================================
	// Static Members
	// ===========================================================

	private static ATRfidReader smReader;

	/**
	 * Holds handed out by getInstance or checkAutoModule and not yet released by onDestroy.
	 */
	private static int smRefCount = 0;
	/**
	 * Depth of wakeUp calls not yet matched by sleep; it is reset to zero when the reader is
	 * destroyed.
	 */
	private static int smWakeUpCount = 0;
	
	// ===========================================================
	// Public Static Methods
	// ===========================================================

	public static ATRfidReader getInstance() {
		// Known types are built without calling check(). Unsupported ones return null without
		// counting a hold. Example: two calls then two onDestroy calls move the count 1, 2, 1, 0,
		// and the reader is destroyed on the last.
		if (smReader == null) {
			// Load RFID module type from DeviceConfigManager
			final RfidModuleType type = DeviceConfigManager.getInstance().getRfidType();
            if (GlobalData.isLog(LEVEL)) {
                ATLog.i(TAG, "INFO. getInstance() - {%s}", type);
            }
			switch (type) {
			case I900MA:
                smReader = new ATRfid900MAReader();
                ++smRefCount;
                return smReader;
			case AT6EM_1:
				ATLog.e(TAG, "ERROR. getInstance() - Not supported AT6EM reader");
				return null;
			case AT9200P_1:
				ATLog.e(TAG, "ERROR. getInstance() - Not supported AT9200 reader");
				return null;
			case ATX00S_1:
                smReader = new ATRfidATX00S1Reader();
                ++smRefCount;
                return smReader;
			default:
				return checkAutoModule();
			}
		} else {
			++smRefCount;
            if (GlobalData.isLog(LEVEL)) {
                ATLog.i(TAG, "INFO. getInstance() - {%d}", smRefCount);
            }
			return smReader;
		}
	}

	/**
	 * Stops a running action on every call, even when other holds remain. Reaching zero or below
	 * destroys the reader, clears it and resets the wake count, so the next getInstance starts
	 * fresh.
	 */
	public static void onDestroy() {
		if (smReader != null) {
            if (GlobalData.isLog(LEVEL)) {
                ATLog.d(TAG, "INFO. onDestroy() - {%s}",
                        smReader.getAction());
            }
			if (smReader.getAction() != ActionState.Stop) {
				smReader.stop();
			}
		}
		smRefCount--;
		if (smRefCount <= 0 && smReader != null) {
			smReader.destroy();
			smReader = null;
			smWakeUpCount = 0;
		}
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "INFO. onDestroy(%s)", smRefCount);
        }
	}

	public static void wakeUp() {
		if (smReader == null) {
			ATLog.e(TAG, "ERROR. wakeUp() - Failed to invalidate reader instance");
            return;
		}
        // Example: wakeUp, wakeUp gives a count of 2 with only one hardware wake, so two sleep
        // calls are then needed before the reader sleeps.
        if (smWakeUpCount <= 0) {
            smReader.wakeUp();
        }
        smWakeUpCount++;
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "INFO. wakeUp()");
        }
	}

	public static void sleep() {
		if (smReader == null) {
			ATLog.e(TAG, "ERROR. sleep() - Failed to invalidate reader instance");
            return;
		}
        // The running action is stopped on every call, even when the count stays above zero and
        // the module remains awake.
        if (smReader.getAction() != ActionState.Stop) {
            smReader.stop();
        }
        smWakeUpCount--;
        if (smWakeUpCount <= 0) {
            smReader.sleep();
        }
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "INFO. sleep()");
        }
	}
	
	// ===========================================================
	// Module Detection Methods
	// ===========================================================

	public static ATRfidReader checkAutoModule() {
        // Types are probed in RfidModuleType declaration order and the first that passes wins.
        // Saving it to DeviceConfigManager lets later getInstance calls build that type directly
        // instead of probing again. Returns null when no type responds.
        if (GlobalData.isLog(LEVEL))  {
		    ATLog.i(TAG, "+++INFO. checkAutoModule()");
        }
		final DeviceConfigManager config = DeviceConfigManager.getInstance();
		for (RfidModuleType type : RfidModuleType.values()) {
			final ATRfidReader rfid = checkModule(type);
			if (rfid != null) {
				config.setRfidType(type);
				config.save();

                smReader = rfid;
                ++smRefCount;

                ATLog.i(TAG, "---INFO. checkAutoModule() - {%s}",
						type);
                return smReader;
			}
		}
		ATLog.e(TAG, "ERROR. checkAutoModule() - Not found UHF module");
		return null;
	}
	
	/**
	 * Returns the reader only if its check() succeeds; the shared reader and both counts are left
	 * untouched here.
	 */
	public static ATRfidReader checkModule(RfidModuleType type) {
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "+++INFO. checkModule(%s)", type);
        }
		
		ATRfidReader rfid = null;
		switch (type) {
		case I900MA:
			rfid = new ATRfid900MAReader();
			break;
		case ATX00S_1:
			rfid = new ATRfidATX00S1Reader();
			break;
		case AT6EM_1:
			ATLog.e(TAG, "ERROR. checkModule(%s) - Not supported AT6EM reader", type);
			return null;
		case AT9200P_1:
			ATLog.e(TAG, "ERROR. checkModule(%s) - Not supported AT9200 reader", type);
			return null;
		default:
			ATLog.e(TAG, "ERROR. checkModule(%s) - Unknown module type", type);
			return null;
		}
		if (!rfid.check()) {
			ATLog.e(TAG, "ERROR. checkModule(%s) - Failed to check module", type);
			return null;
		}
        if (GlobalData.isLog(LEVEL)) {
            ATLog.i(TAG, "---INFO. checkModule(%s)", type);
        }
		return rfid;
	}
	
	// ===========================================================
	// Getters & Setters
	// ===========================================================

	public static String getVersion() {
		return VERSION;
	}
}
