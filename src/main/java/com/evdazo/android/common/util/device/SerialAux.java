/*
 * An aux type for serial ports whose every operation first logs a warning that serial
 * communication is not supported. isOpened always reports false, so open returns false, while
 * close returns true. getAddress, setAddress, write and getOutputStream throw after the warning.
 * flush and startReading return quietly, and safeClose does nothing.
 */
package com.evdazo.android.common.util.device;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclDynamicVariable;

import java.io.IOException;
import java.io.OutputStream;

public class SerialAux  extends AbstractAux {

	/**
	 * comport is passed to the base as the device configuration, and auxType comes from the caller
	 * rather than being fixed here.
	 */
	public SerialAux(AUX_TYPE auxType, String comport, String instanceName) {
		super(auxType, comport,instanceName);
	}
	
	private void warnNotImplemented() {
		Log.w("MclDroidJava", "Serial communication not supported.");
	}

	@Override
	public boolean close() {
		warnNotImplemented();
		return true;
	}

	@Override
	public boolean isOpened() {
		warnNotImplemented();
		return false;
	}

	@Override
	public boolean open(Context context, int priority) throws IOException {
		// isOpened always answers false, so open always warns and returns false.
		if (isOpened())
			return true;
		warnNotImplemented();
		return false;
	}

	@Override
	public String getAddress() {
		warnNotImplemented();
		throw new RuntimeException("Serial communication not implemented. get address failed");
	}

	@Override
	public void setAddress(String address) throws InvalidAuxAddress {
		warnNotImplemented();
		throw new InvalidAuxAddress("Serial communication not implemented. set address failed");		
	}

	@Override
	public void write(byte[] buff, int bytes) throws IOException {
		warnNotImplemented();
		throw new IOException("Serial communication not implemented. write failed");
	}

	@Override
	public void flush(Context ctx, int msTimeout) throws IOException {
		warnNotImplemented();
	}

	@Override
	public void abort() {
		warnNotImplemented();
		// After the warning, the base class abort still runs.
		super.abort();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		warnNotImplemented();
		throw new IOException("getOutputSTream not implemented on SerialAux");
	}

	@Override
	public void startReading(Context context, final String leftDelimeter,
			final String rightDelimeter, final MclDynamicVariable data,
			final int timeout, final DataReceiveListener dataReceiveListener) {
		warnNotImplemented();
	}

	/**
	 * Unlike close, this does not log a warning.
	 */
	@Override
	public void safeClose() {
	}
}
