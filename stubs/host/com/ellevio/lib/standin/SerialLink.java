/*
 * Stand-in for an open serial line of the device: what the host writes goes to the simulated
 * module, what the module sends waits here until the host reads it. Used by ShadowJSerialPort.
 */
package com.ellevio.lib.standin;

import java.io.ByteArrayOutputStream;

public final class SerialLink {

	private final SimulatedModule module;
	private final int baudrate;
	private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();
	private volatile boolean open = true;

	SerialLink(SimulatedModule module, int baudrate) {
		this.module = module;
		this.baudrate = baudrate;
	}

	/** Bytes from the host; at a baud rate the module does not use they arrive garbled and are lost. */
	public void hostWrite(byte[] data) {
		if (open && module.getBaudrate() == baudrate) {
			module.receive(this, data);
		}
	}

	public synchronized int available() {
		return toHost.size();
	}

	/** Reads what is waiting, up to length bytes, without blocking. */
	public synchronized int hostRead(byte[] dst, int offset, int length) {
		byte[] pending = toHost.toByteArray();
		int count = Math.min(length, pending.length);
		System.arraycopy(pending, 0, dst, offset, count);
		toHost.reset();
		toHost.write(pending, count, pending.length - count);
		return count;
	}

	/** Discards input not yet read. */
	public synchronized void flush() {
		toHost.reset();
	}

	public void close() {
		open = false;
		module.closed(this);
	}

	boolean isOpen() {
		return open;
	}

	/** Bytes from the module, kept in one piece. */
	synchronized void moduleSend(byte[] data) {
		if (open) {
			toHost.write(data, 0, data.length);
		}
	}
}
