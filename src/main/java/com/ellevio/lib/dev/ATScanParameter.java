/*
 * Abstract base for the per-module drivers that ATScanner delegates to. Subclasses implement
 * connect, decode control, teardown, version and character set, and report results through the
 * listener stored here.
 */
package com.ellevio.lib.dev;

import android.content.Context;

import com.ellevio.lib.dev.event.BarcodeEventListener;

public abstract class ATScanParameter {

	protected String TAG = ATScanParameter.class.getSimpleName();

	protected BarcodeEventListener listener;

	protected abstract boolean connect();

	protected abstract void disconnect();

	protected abstract boolean isConnected();

	protected abstract boolean isDecoding();

	protected abstract boolean startDecode();

	protected abstract void stopDecode();

	protected abstract void destroy();

	protected abstract String getVersion();

	protected abstract String getCharSetName();

	protected abstract boolean setCharSetName(String charset);

	protected ATScanParameter(BarcodeEventListener listener) {
		this.listener = listener;
	}

	/**
	 * This base keeps only the listener; the flag and context are left to the subclass.
	 */
	protected ATScanParameter(BarcodeEventListener listener, boolean swdecoder, Context context) {
		this.listener = listener;
	}

}
