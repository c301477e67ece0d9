/*
 * Stand-in for the vendor's camera decoder (BarCodeReader, backed by the vendor's native
 * libraries), which cannot be had off the device. This device has no software decoder: open()
 * gives no reader, so the library always takes its serial-module path.
 */
package com.zebra.adc.decoder;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BarCodeReader {

	public interface DecodeCallback {
		void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

		void onEvent(int event, int info, byte[] data, BarCodeReader reader);
	}

	private final Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
	private DecodeCallback callback;

	private BarCodeReader() {
	}

	/** No camera decoder on this device: null. */
	public static BarCodeReader open(int cameraId) {
		return null;
	}

	/** No camera decoder on this device: null. */
	public static BarCodeReader open(int cameraId, Context context) {
		return null;
	}

	public void release() {
		callback = null;
	}

	public void setDecodeCallback(DecodeCallback callback) {
		this.callback = callback;
	}

	/** Nothing to decode with: the callback gets a no-read (length 0). */
	public void startDecode() {
		if (callback != null) {
			callback.onDecodeComplete(0, 0, new byte[0], this);
		}
	}

	public void stopDecode() {
	}

	public String getStrProperty(int property) {
		// Always empty here, whatever the property is.
		return "";
	}

	public int getNumParameter(int parameter) {
		Integer value = parameters.get(parameter);
		return value == null ? -1 : value;
	}

	public int setParameter(int parameter, int value) {
		parameters.put(parameter, value);
		return 0;
	}

	public void setDefaultParameters() {
		// Clearing the map makes getNumParameter give -1, not the decoder's defaults.
		parameters.clear();
	}
}
