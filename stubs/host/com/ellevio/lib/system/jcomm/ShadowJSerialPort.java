/*
 * Stand-in for the device's serial ports: runs in place of JSerialPort's natives under Robolectric
 * and joins each port, by its device path, to the simulated module wired there (DeviceStandIn).
 * connect() and isAvailable() run as the class has them, except for the device-node permission
 * step (su chmod of /dev/tty*), which belongs to the device: the simulated nodes are open to the app.
 */
package com.ellevio.lib.system.jcomm;

import com.ellevio.lib.standin.DeviceStandIn;
import com.ellevio.lib.standin.SerialLink;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

@Implements(JSerialPort.class)
public class ShadowJSerialPort {

	private static final Map<FileDescriptor, SerialLink> links = new HashMap<>();
	/** The native library keeps one current port, the one opened last that is still open. */
	private static final Deque<SerialLink> opened = new ArrayDeque<>();

	@RealObject
	private JSerialPort realPort;

	@Implementation
	protected boolean connect() {
		FileDescriptor fd;
		try {
			fd = nativeOpen(realPort.getName(), baudrate());
		} catch (IOException e) {
			return false;
		}
		ReflectionHelpers.setField(realPort, "mFileDescriptor", fd);
		ReflectionHelpers.setField(realPort, "mIsConnected", true);
		return true;
	}

	@Implementation
	protected boolean isAvailable() {
		if (realPort.getName() == null || baudrate() == 0) {
			return false;
		}
		try {
			nativeClose(nativeOpen(realPort.getName(), baudrate()));
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private int baudrate() {
		return ReflectionHelpers.getField(realPort, "mBaudrate");
	}

	@Implementation
	protected static synchronized FileDescriptor nativeOpen(String path, int baudrate) throws IOException {
		SerialLink link = DeviceStandIn.open(path, baudrate);
		if (link == null) {
			throw new IOException("No such device: " + path);
		}
		FileDescriptor fd = new FileDescriptor();
		links.put(fd, link);
		opened.push(link);
		return fd;
	}

	@Implementation
	protected static synchronized void nativeClose(FileDescriptor fd) {
		SerialLink link = links.remove(fd);
		if (link != null) {
			opened.remove(link);
			link.close();
		}
	}

	@Implementation
	protected static void nativeFlush(FileDescriptor fd) {
		SerialLink link = link(fd);
		if (link != null) {
			link.flush();
		}
	}

	@Implementation
	protected static int nativeReadDirect(FileDescriptor fd, ByteBuffer buf, int length) throws IOException {
		return nativeReadDirectOffset(fd, buf, 0, length);
	}

	@Implementation
	protected static int nativeReadArray(FileDescriptor fd, byte[] buf, int length) throws IOException {
		return nativeReadArrayOffset(fd, buf, 0, length);
	}

	@Implementation
	protected static int nativeReadDirectOffset(FileDescriptor fd, ByteBuffer buf, int offset, int length) throws IOException {
		byte[] data = new byte[length];
		int count = nativeReadArrayOffset(fd, data, 0, length);
		for (int i = 0; i < count; i++) {
			buf.put(offset + i, data[i]);
		}
		return count;
	}

	@Implementation
	protected static int nativeReadArrayOffset(FileDescriptor fd, byte[] buf, int offset, int length) throws IOException {
		return requireLink(fd).hostRead(buf, offset, length);
	}

	@Implementation
	protected static void nativeWriteDirect(FileDescriptor fd, ByteBuffer buf, int offset, int length) throws IOException {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = buf.get(offset + i);
		}
		requireLink(fd).hostWrite(data);
	}

	@Implementation
	protected static void nativeWriteArray(FileDescriptor fd, byte[] buf, int offset, int length) throws IOException {
		byte[] data = new byte[length];
		System.arraycopy(buf, offset, data, 0, length);
		requireLink(fd).hostWrite(data);
	}

	@Implementation
	protected static void nativeSendBreak(FileDescriptor fd) {
	}

	@Implementation
	protected static synchronized int nativeAvailableData() {
		SerialLink current = opened.peek();
		return current == null ? 0 : current.available();
	}

	private static synchronized SerialLink link(FileDescriptor fd) {
		return fd == null ? null : links.get(fd);
	}

	private static SerialLink requireLink(FileDescriptor fd) throws IOException {
		SerialLink link = link(fd);
		if (link == null) {
			throw new IOException("Bad file descriptor");
		}
		return link;
	}
}
