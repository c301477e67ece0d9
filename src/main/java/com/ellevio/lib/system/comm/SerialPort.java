/*
 * Adapts a JSerialPort to the IDevice stream interface. connect opens the port and wraps it in new
 * input and output streams, which read and write through ByteBuffer views of the caller's arrays.
 * Closing a stream only marks it closed, so the port stays open until disconnect. The getters
 * return null before the first connect, and streams from an earlier connect stay closed once
 * closed.
 */
package com.ellevio.lib.system.comm;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.jcomm.JSerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Serial device of the barcode modules: byte streams over a JSerialPort. Each connect opens fresh
 * streams, since the protocols close them when they stop.
 */
public class SerialPort implements IDevice {

	private static final String TAG = SerialPort.class.getSimpleName();

	private final JSerialPort mPort;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	public SerialPort(String portName, int baudrate) {
		mPort = new JSerialPort(portName, baudrate);
	}

	@Override
	public boolean isAvailable() {
		return mPort.isAvailable();
	}

	@Override
	public boolean isConnected() {
		return mPort.isConnected();
	}

	@Override
	public boolean connect() {
		if (!mPort.connect()) {
			ATLog.e(TAG, "ERROR. connect() - Failed to open [%s]", mPort.getName());
			return false;
		}
		// New stream objects are made on each connect, because the closed flag on an older stream
		// never clears.
		mInputStream = new PortInputStream();
		mOutputStream = new PortOutputStream();
		return true;
	}

	@Override
	public void disconnect() {
		mPort.disconnect();
	}

	@Override
	public InputStream getInputStream() {
		return mInputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	private class PortInputStream extends InputStream {

		private volatile boolean closed = false;

		@Override
		public int available() throws IOException {
			// Both a closed stream and a dropped port raise IOException, so a reader loop ends
			// instead of polling forever.
			if (closed || !mPort.isConnected()) throw new IOException("port closed");
			return mPort.available();
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			// Any count other than one, including 0 or a negative value from the port, is reported
			// as end of stream (-1); otherwise the byte is returned in the range 0-255.
			return read(one, 0, 1) == 1 ? (one[0] & 0xFF) : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (closed || !mPort.isConnected()) throw new IOException("port closed");
			// wrap shares the caller's array, so the port writes into b directly starting at off.
			return mPort.read(ByteBuffer.wrap(b), off, len);
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	private class PortOutputStream extends OutputStream {

		private volatile boolean closed = false;

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (closed || !mPort.isConnected()) throw new IOException("port closed");
			mPort.write(ByteBuffer.wrap(b), off, len);
		}

		@Override
		public void close() {
			closed = true;
		}
	}
}
