/*
 * Holds an exclusive OS file lock on device.lock, in a folder chosen by device type, so that only
 * one holder at a time can take it. lock() opens the file read-write and tries the lock without
 * blocking. It keeps the channel and the lock in static fields, which unlock() later releases.
 * After a successful lock it registers a shutdown hook that calls unlock() when the JVM exits, so
 * the lock is released even if no one calls unlock().
 */
package com.ellevio.lib.system.device.lock;

import android.os.Environment;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.system.device.type.ATDeviceType;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Locale;

public class DeviceLock {
	

	private static final String TAG = DeviceLock.class.getSimpleName();
	
	private static final String PATH_NAME =
		"device";
	
	private static final String FILE_NAME =
		"device.lock";
	
	private static File f = null;
	private static FileChannel channel;
	private static FileLock lock;
	
	/**
	 * Lock an exclusive lock for device
	 * 
	 * @return boolean - true : success, otherwise false
	 */
	public static boolean lock() {
		// for user data
		String fileName = String.format(Locale.US, "%s/%s", getUserDataPath(), FILE_NAME);
		f = new File(fileName);
		try {
			channel = new RandomAccessFile(f, "rw").getChannel();

		    // tryLock returns null at once when another program holds the lock. If this JVM
		    // already holds it, tryLock throws OverlappingFileLockException, and the catch turns
		    // that into false. If the device folder does not exist, opening the file throws, and
		    // lock() also returns false.
		    lock = channel.tryLock();
		    if(lock == null) {
		        // The channel is closed but the lock field stays null, so a later unlock() returns
		        // false without touching the channel.
		        channel.close();
		        ATLog.e(TAG, "ERROR. lock() - Failed to acquire an exclusive lock");
		        return false;
		    }
		    ATLog.d(TAG, "DEBUG. lock() - Acquired an exclusive lock successfully.");
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. lock() - Failed to lock");
			return false;
		}
		
		// Extra hook for closing
		HookShutdown hs =
				new HookShutdown();
		// Every successful call registers one more hook, and each hook runs unlock() at shutdown.
		Runtime.getRuntime().addShutdownHook(hs);
		
		return true;
	}
	
	public static boolean unlock() {
		boolean ret = false;
		try {
			// lock is null until a tryLock succeeds, so calling unlock() before a successful
			// lock() does nothing and returns false.
			if(!(lock == null)) {
			    lock.release();
			    channel.close();
			    ret = true;
			    ATLog.d(TAG, "DEBUG. unlock() - Released an exclusive lock successfully.");
			}
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. unlock() - Failed to unlock");			
		}
		
		return ret;
	}
	
	/**
	 * AT911 and its two HILTI variants use a device folder under the platform data directory.
	 * Every other type, including Unknown and any type not listed, uses a device folder under
	 * external storage.
	 */
	private static String getUserDataPath() {
		String ret = "";
		ATDeviceType dt = ATDeviceManager.getDeviceType();
		switch(dt) {
		case AT911:
		case AT911_HILTI_US:
		case AT911_HILTI_EU:
			// FOR /data path
			ret = String.format(Locale.US, "%s/%s", Environment.getDataDirectory(), PATH_NAME);
			break;
		case AT911N:
		case AT511:
		case AT311:
		case AT312:
		case XCRF1003:
		case AT911N_HILTI_US:
		case AT911N_HILTI_EU:
		case AT870A:
			// using external storage for path
			ret = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), PATH_NAME);
			break;
		default:
			ret = String.format(Locale.US, "%s/%s", Environment.getExternalStorageDirectory(), PATH_NAME);
			break;
		}
		ATLog.i(TAG, "INFO. getUserDataPath() - [%s]", ret);
		
		return ret;
	}
	
	/**
	 * The runtime starts this thread when the JVM shuts down.
	 */
	public static class HookShutdown extends Thread {
		@Override
		public void run() {
			ATLog.d(TAG, "+++ DEBUG. unlock");
			unlock();
			ATLog.d(TAG, "--- DEBUG. unlock");
		}
	}
	
}
