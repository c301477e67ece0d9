/*
 * Keeps one process-wide ATScanner and hands it out under a reference count. The first
 * getInstance(Context) call chooses the scanner. If a reader opens through the native
 * BarCodeReader library, it builds a software-decoder scanner. Otherwise it uses the module type
 * saved in DeviceConfigManager, or probes each supported type with checkDevice and saves the
 * result. Later getInstance calls raise refCount and onDestroy lowers it, destroying the scanner
 * at zero; finish destroys it at once. wakeUp and sleep keep a separate nesting count, so the
 * module is woken only on the first wakeUp and put to sleep when that count falls to zero or
 * below.
 */
package com.ellevio.lib.dev;

import android.content.Context;
import android.os.Build;

import com.ellevio.lib.dev.barcode.except.InvalidScannerTypeException;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.DeviceConfigManager;
import com.ellevio.lib.system.device.type.BarcodeModuleType;
import com.zebra.adc.decoder.BarCodeReader;

public class ATScanManager {

	private static final String TAG = ATScanManager.class.getSimpleName();

	private static final String VERSION = "1.17.2016092700";

	/**
	 * Shared scanner. It stays null until a getInstance call connects one, and returns to null
	 * when onDestroy reaches zero references, when finish runs, or when allocation or connect
	 * fails.
	 */
	private static ATScanner scanner = null;

	/**
	 * Number of handed-out references. Each successful getInstance adds one and each onDestroy
	 * removes one.
	 */
	private static int refCount = 0;

	/**
	 * Nesting depth of wakeUp against sleep calls. Only the step from 0 to 1 wakes the module, and
	 * dropping to 0 or below puts it to sleep.
	 */
	private static int mWakeUpCount = 0;

	public static Context mContext = null;

	/**
	 * Set once getSWDecoderInstance connects. While true, the detected module type is not written
	 * to the device config.
	 */
	public static boolean mSWDecoder = false;

	static {
		// The native decoder libraries load once, with the class, and the reader library build is
		// chosen by API level (19 and up, 18, or older). A load failure is only printed, so later
		// BarCodeReader.open calls fail and are caught below.
		try {
			System.loadLibrary("IAL");
			System.loadLibrary("SDL");
			if (Build.VERSION.SDK_INT >= 19) {
				System.loadLibrary("barcodereader44");
			} else if (Build.VERSION.SDK_INT >= 18) {
				System.loadLibrary("barcodereader43");
			} else {
				System.loadLibrary("barcodereader");
			}

		} catch (Throwable e) {
			System.err.println("SWDecoder LoadLibrary ERROR");
		}
	}

	/**
	 * Get scanner instance, detecting the installed scanner when needed
	 * 
	 */
	public static ATScanner getInstance(Context mCon) {
		// Only the first call probes the hardware. Later calls return the cached scanner and count
		// one more reference in refCount.
		if (scanner == null) {
			DeviceConfigManager manager = DeviceConfigManager.getInstance();
			BarcodeModuleType type = manager.getBarcodeType();

			ATLog.i(TAG, "Barcode device type : " + type.toString());
			
			// A reader reachable through the native decoder takes precedence
			mContext = mCon;
			BarCodeReader hbarscanner = null;
			try {
				// API 18 and newer use the open overload that takes a Context.
				if (Build.VERSION.SDK_INT >= 18) {
					hbarscanner = BarCodeReader.open(1, mContext);
				} else {
					hbarscanner = BarCodeReader.open(1);
				}
			} catch (Throwable e) {
				ATLog.e(TAG, "ERROR. Failed to BarCodeReader.open  ", e);
				hbarscanner = null;
			}

			if (hbarscanner != null) {
				// The reader was opened only as a probe and is released before the
				// software-decoder scanner is built.
				hbarscanner.release();
				return getSWDecoderInstance();
			}
			ATLog.e(TAG, "ERROR. Failed to BarCodeReader!!  ");

			// A type already saved in the device config skips probing.
			if (type != BarcodeModuleType.None) {
				return getInstance(type);
			}

			// Probe order matters: the first type that both constructs and connects is chosen.
			BarcodeModuleType typeList[] = {
					BarcodeModuleType.AT2D4710M_1,
					BarcodeModuleType.AT2D5X80I_1,
					BarcodeModuleType.AT1D955M_1,
					BarcodeModuleType.AT2DMDI3x00 };

			for (BarcodeModuleType supportedType : typeList) {
				if (checkDevice(supportedType)) {
					type = supportedType;
					break;
				}
			}

			// No module answered, so None is saved and the software decoder is tried instead,
			// which can still return null.
			if (type == BarcodeModuleType.None) {
				manager.setBarcodeType(BarcodeModuleType.None);
				manager.save();
				return getSWDecoderInstance();
			}

			if (!mSWDecoder){
				manager.setBarcodeType(type);
				manager.save();				
			}
			
			// The scanner is still null here, so the detected type goes straight through
			// getInstance(type).
			return getInstance(type);
		}

		refCount++;
		ATLog.i(TAG, "INFO. getInstance(" + refCount + ")");

		return scanner;
	}

	/**
	 * Get scanner instance using the software decoder
	 * 
	 * @return scanner instance, or null on failure
	 */
	private static ATScanner getSWDecoderInstance() {
		boolean ret = false;
		
        // The software path always builds its scanner as the AT2D4710M_1 type with the swdecoder
        // flag, and that constructor always uses the SE4710 parameter object.
        BarcodeModuleType type = BarcodeModuleType.AT2D4710M_1;		
		
		try {
			scanner = new ATScanner(type, true, mContext);
		} catch (InvalidScannerTypeException e) {
			ATLog.e(TAG, "ERROR. Failed to allocate scanner instance()", e);
			scanner = null;
			return scanner;
		}

		ret = scanner.connect();
		if (!ret) {
			ATLog.e(TAG, "ERROR. Failed to connect device()");
			scanner = null;
			return scanner;
		}
		// Only a connected software scanner sets the flag and counts a reference.
		mSWDecoder = true;
		refCount++;
		ATLog.i(TAG, "INFO. Get barcode scanner instance (" + type + ") - ["
				+ refCount + "]");
		return scanner;
	}
	
	
	/**
	 * Get scanner instance
	 * 
	 * @param type scanner type
	 * @return scanner instance, or null on failure
	 */
	public static ATScanner getInstance(BarcodeModuleType type) {
		boolean ret = false;

		// An existing scanner is reused whatever type is requested; only the counter changes.
		if (scanner == null) {
			try {
				scanner = new ATScanner(type);
			} catch (InvalidScannerTypeException e) {
				ATLog.e(TAG, "ERROR. Failed to allocate scanner instance("
						+ type + ")", e);
				scanner = null;
				return scanner;
			}

			// On a failed connect the new scanner is discarded and null is returned, with refCount
			// not raised.
			ret = scanner.connect();
			if (!ret) {
				ATLog.e(TAG, "ERROR. Failed to connect device(" + type + ")");
				scanner = null;
				return scanner;
			}

			ATLog.i(TAG, "INFO. Allocate new barcode scanner(" + type + ")");
		}

		refCount++;
		ATLog.i(TAG, "INFO. Get barcode scanner instance (" + type + ") - ["
				+ refCount + "]");

		return scanner;
	}

	/**
	 * Unregister scanner instance
	 * 
	 * 
	 */
	public static void onDestroy() {
		// Example: two holders give refCount 2. The first onDestroy leaves 1, and the second
		// reaches 0 and destroys the scanner. Further calls push the count negative and take this
		// branch again.
		refCount--;

		if (refCount <= 0) {
			if (scanner != null) {
				scanner.destroy();
			}

			scanner = null;
			// Wake-up nesting is reset so that the next scanner's first wakeUp wakes it again.
			mWakeUpCount = 0;

			ATLog.i(TAG, "INFO. Destroy barcode scanner");
		}

		ATLog.i(TAG, "INFO. Destroy barcode scanner instance (" + refCount
				+ ")");
	}

	/**
	 * Finish scanner
	 * 
	 * 
	 */
	public static void finish() {
		// Outstanding references are ignored; teardown happens unconditionally.
		refCount = 0;

		if (scanner != null) {
			scanner.destroy();
		}

		scanner = null;
		mWakeUpCount = 0;
	}

	/**
	 * Get reference count for ATScanner
	 * 
	 * @return reference count
	 */
	public static int getRefCount() {
		return refCount;
	}

	/**
	 * Check device
	 * 
	 * @param type scanner type
	 * @return successful or not
	 */
	public static boolean checkDevice(BarcodeModuleType type) {
		ATLog.i(TAG, "+++INFO. Checked Device (%s)", type);

		// This local scanner shadows the shared field, so probing leaves the shared instance
		// alone.
		ATScanner scanner = null;

		try {
			scanner = new ATScanner(type);			
		} catch (InvalidScannerTypeException e) {
			ATLog.e(TAG, e, "ERROR. Failed to check device to scanner instance(%s)", type);
			return false;
		}
		
		boolean ret = scanner.connect();
		if (ret == false) {
			ATLog.e(TAG,
					"ERROR. Failed to check device to connect device(%s)", type);
			return false;
		}
		
		// A successful probe releases the device so that the real instance can connect to it
		// later.
		scanner.destroy();
		
		ATLog.i(TAG, "---INFO. Checked Device (%s)", type);

		return true;
	}
		
	/**
	 * WakeUp
	 * 
	 * 
	 */
	public static void wakeUp() {
		ATLog.i(TAG, "+++INFO. wakeUp()");

		// Without a shared scanner, the wake-up count is left unchanged.
		if (scanner == null) {
			ATLog.e(TAG, "ERROR. wakeUp() - Failed to invalidate reader instance");
			return;
		}

		// Example: wakeUp, wakeUp, sleep, sleep wakes the module once, as the count goes from 0 to
		// 1, and sleeps it once, as the count returns to 0.
		if (mWakeUpCount <= 0) {
			ATLog.d(TAG, "DEBUG. wakeUp() - do wakeUp");
			scanner.wakeUp();
		}

		mWakeUpCount++;

		ATLog.i(TAG, "---INFO. wakeUp() - [Wakeup Count : %d]", mWakeUpCount);
	}
	
	/**
	 * Sleep
	 * 
	 * 
	 */
	public static void sleep() {
		ATLog.i(TAG, "+++INFO. sleep()");

		if (scanner == null) {
			ATLog.e(TAG, "ERROR. sleep() - Failed to invalidate reader instance");
			return;
		}
		
		// The decrement comes before the check, so sleep at count 1 reaches 0 and sleeps. An
		// unmatched sleep goes negative and sleeps again.
		mWakeUpCount--;

		if (mWakeUpCount <= 0) {
			ATLog.d(TAG, "DEBUG. sleep() - do sleep");
			scanner.sleep();
		}

		ATLog.i(TAG, "---INFO. sleep() - [Wakeup Count : %d]", mWakeUpCount);
	}

	/**
	 * Get library version
	 * 
	 * @return version
	 */
	public static String getVersion() {
		return VERSION;
	}
}
