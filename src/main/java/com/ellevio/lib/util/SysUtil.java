/*
 * Sleeps without surfacing interrupts, and releases the library's shared wake lock.
 */
package com.ellevio.lib.util;

import android.os.PowerManager;

/**
 * System helpers of the device library.
 */
public class SysUtil {

	private static PowerManager.WakeLock mWakeLock;

	/**
	 * Sleeps for the given time; an interrupt ends the wait early and is swallowed.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Releases the library's wake lock when it is held.
	 */
	public static synchronized void wakeUnlock() {
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// Cleared even when the lock was not held, so later calls do nothing until a new lock
			// is assigned.
			mWakeLock = null;
		}
	}
}
