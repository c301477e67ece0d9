/*
 * Remembers the barcode and RFID module types in a properties file on external storage. The
 * singleton reads the file once, on the first getInstance. The setters change memory only, so a
 * type survives a restart only after save writes both keys as integer codes. All methods are
 * synchronized on the instance, so a reader never sees the pair while save is writing it.
 */
package com.ellevio.lib.system.device;

import android.os.Environment;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.device.type.BarcodeModuleType;
import com.ellevio.lib.system.device.type.RfidModuleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the module types found on this device, so later starts skip the detection. They are kept
 * in a file on the external storage, next to the software decoder's settings; None when nothing
 * was saved.
 */
public class DeviceConfigManager {

	private static final String TAG = DeviceConfigManager.class.getSimpleName();

	private static final String PATH_NAME = "deviceconfig";
	private static final String FILE_NAME = "device.properties";
	private static final String KEY_BARCODE = "barcode.type";
	private static final String KEY_RFID = "rfid.type";

	/**
	 * Created lazily under the class lock in getInstance and never reset, so load runs once per
	 * process.
	 */
	private static DeviceConfigManager smInstance;

	private BarcodeModuleType mBarcodeType = BarcodeModuleType.None;
	private RfidModuleType mRfidType = RfidModuleType.None;

	private DeviceConfigManager() {
		load();
	}

	public static synchronized DeviceConfigManager getInstance() {
		if (smInstance == null) {
			smInstance = new DeviceConfigManager();
		}
		return smInstance;
	}

	public synchronized BarcodeModuleType getBarcodeType() {
		return mBarcodeType;
	}

	public synchronized void setBarcodeType(BarcodeModuleType type) {
		mBarcodeType = type;
	}

	public synchronized RfidModuleType getRfidType() {
		return mRfidType;
	}

	public synchronized void setRfidType(RfidModuleType type) {
		mRfidType = type;
	}

	public synchronized boolean save() {
		File file = getFile();
		File folder = file.getParentFile();
		// mkdirs runs only when the folder is missing. If it fails, no file is written and the
		// method returns false.
		if (!folder.exists() && !folder.mkdirs()) {
			ATLog.e(TAG, "ERROR. save() - Failed to create folder [%s]", folder.getAbsolutePath());
			return false;
		}
		Properties props = new Properties();
		// Stored as the enums' numeric codes, the same form load passes back to valueOf.
		props.setProperty(KEY_BARCODE, Integer.toString(mBarcodeType.getCode()));
		props.setProperty(KEY_RFID, Integer.toString(mRfidType.getCode()));
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. save() - Failed to write [%s]", file.getAbsolutePath());
			return false;
		}
		ATLog.i(TAG, "INFO. save() - [%s, %s]", mBarcodeType, mRfidType);
		return true;
	}

	private void load() {
		File file = getFile();
		if (!file.exists()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
			// A missing key reads as code 0. If parsing throws, the catch ends the block and any
			// type not yet assigned stays None, so a bad rfid entry still keeps a barcode type
			// already read.
			mBarcodeType = BarcodeModuleType.valueOf(Integer.parseInt(props.getProperty(KEY_BARCODE, "0")));
			mRfidType = RfidModuleType.valueOf(Integer.parseInt(props.getProperty(KEY_RFID, "0")));
		} catch (Exception e) {
			ATLog.e(TAG, e, "ERROR. load() - Failed to read [%s]", file.getAbsolutePath());
		}
	}

	private static File getFile() {
		// Resolved against the external storage root on each call, giving
		// <storage>/deviceconfig/device.properties.
		return new File(new File(Environment.getExternalStorageDirectory(), PATH_NAME), FILE_NAME);
	}
}
