/*
 * Drives an Opticon MDI-3x00 2D barcode engine over a serial port at 9600 baud. The constructor
 * picks the port by device type and wraps it in a ProtocolOpticon, which carries every command
 * sent to the module. connect() opens the port, starts the protocol, enables ACK/NAK and probes
 * the software version; the other calls expect a successful connect first. The decode flag lives
 * in the protocol and is changed before the start or stop command is posted. The synchronized
 * methods make exchanges through one instance run one at a time.
 */
package com.ellevio.lib.dev.barcode;

import com.ellevio.lib.dev.barcode.opticon.OpticonCommand;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamName;
import com.ellevio.lib.dev.barcode.opticon.param.OpticonParamValueList;
import com.ellevio.lib.dev.barcode.protocol.ProtocolOpticon;
import com.ellevio.lib.dev.event.ScanOpticonEventListener;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.system.ModuleControl;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.system.comm.SerialPort;
import com.ellevio.lib.system.device.ATDeviceManager;
import com.ellevio.lib.util.SysUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 2D Barcode class for Opticon MDI-3x00
 */
public class ModuleMDI3x00 extends Module {

	private static final String TAG = ModuleMDI3x00.class.getSimpleName();

	/**
	 * Default port; the AT312, XCRF1003 and AT311 device types use PORT_NAME_AT312 instead.
	 */
	private static final String PORT_NAME = "/dev/ttyS3";
	private static final String PORT_NAME_AT312 = "/dev/ttyMT1";
	private static final int B9600 = 9600;

	private IDevice mDevice;
	/**
	 * Stays null when the protocol cannot be created; connect() checks for this and returns false.
	 */
	private ProtocolOpticon mProtocol;

	/**
	 * Constructor
	 */
	public ModuleMDI3x00(ScanOpticonEventListener eventListener) {
		String portName = PORT_NAME;

		// Any device type not listed here keeps the default port.
		switch (ATDeviceManager.getDeviceType()) {
		case AT312:
		case XCRF1003:
		case AT311:
			portName = PORT_NAME_AT312;
			break;
		}
		mDevice = new SerialPort(portName, B9600);
		try {
			mProtocol = new ProtocolOpticon(mDevice, eventListener);
		} catch (IOException e) {
			ATLog.e(TAG, "ERROR. Failed to create protocol", e);
		}
	}

	@Override
	public void powerOn() {
		ModuleControl.power2dBarcodeDevice(true);
	}

	@Override
	public void powerOff() {
		ModuleControl.power2dBarcodeDevice(false);
	}

	/**
	 * Connect to the module: open the port, start the protocol, turn on ACK/NAK for serial
	 * commands and check that the module reports its software version.
	 * @return return true if connect is successful
	 */
	@Override
	public boolean connect() {
		// A second connect returns true without starting the protocol or posting commands again.
		if (isConnected()) {
			ATLog.d(TAG, "already connected.");
			return true;
		}
		// The null check comes first, so the port is not opened when there is no protocol.
		if (mProtocol == null || mDevice.connect() == false) {
			ATLog.e(TAG, "ERROR. Failed to connect MDI3x00 device");
			return false;
		}

		// Started before the first packet is posted.
		mProtocol.start();

		mProtocol.postPacket(OpticonCommand.ENABLE_ACKNAK);
		// A 50 ms pause separates the posted ACK/NAK command from the version request that
		// follows.
		SysUtil.sleep(50);

		String revision = getRevision();
		// getRevision returns "" when the request fails, so an empty version means the engine did
		// not answer; the protocol is stopped and the port closed before returning false.
		if (revision.length() == 0) {
			ATLog.e(TAG, "ERROR. this engine is not MDI3x00");
			mProtocol.stop();
			mDevice.disconnect();
			return false;
		}
		ATLog.d(TAG, "Revision : %s", revision);
		return true;
	}

	@Override
	public void disconnect() {
		// Guarded because the protocol may never have been created; the port is closed either way.
		if (mProtocol != null) {
			mProtocol.stop();
		}
		mDevice.disconnect();
	}

	@Override
	public boolean isConnected() {
		return mDevice.isConnected();
	}

	@Override
	public boolean isAvailable() {
		return mDevice.isAvailable();
	}

	public synchronized boolean isDecode() {
		// Reads the flag that startDecode and stopDecode set in the protocol.
		return mProtocol.getIsDecodeing();
	}

	public synchronized boolean startDecode() {
		// The flag is set before posting and is left true even when posting fails.
		mProtocol.setDecoding(true);
		return mProtocol.postPacket(OpticonCommand.START_READING);
	}

	public synchronized boolean stopDecode() {
		// Stop is posted only while decoding; otherwise nothing is sent and the result is true.
		if (mProtocol.getIsDecodeing()) {
			mProtocol.setDecoding(false);
			return mProtocol.postPacket(OpticonCommand.STOP_READING);
		}
		return true;
	}

	/**
	 * Software version of the module, or "" when it does not answer.
	 */
	public synchronized String getRevision() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The version is asked for as a parameter request whose payload is the TRANSMIT_SW_VERSION
		// code; the reply bytes are collected in out.
		if (mProtocol.sendPacket(OpticonCommand.PARAM_REQUEST, OpticonCommand.TRANSMIT_SW_VERSION.toBytes(), out) == false) {
			ATLog.e(TAG, "ERROR. Failed to request revision");
			return "";
		}
		// Decoded with the platform default charset and trimmed of surrounding whitespace.
		return new String(out.toByteArray()).trim();
	}

	public String getCharSetName() {
		return mProtocol.getCharSetName();
	}

	public boolean setCharSetName(String charSetName) {
		return mProtocol.setCharSetName(charSetName);
	}

	/**
	 * Requests the given parameters; the module answers with each requested code followed by its
	 * value bytes, in the order asked.
	 */
	public synchronized OpticonParamValueList paramRequest(OpticonParamName[] params) {
		// Names are added with null values to build the request; a null result from toBytes()
		// counts as a failed request.
		OpticonParamValueList request = new OpticonParamValueList();
		for (OpticonParamName name : params) {
			request.add(name, null);
		}
		byte[] codes = request.toBytes();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (codes == null || mProtocol.sendPacket(OpticonCommand.PARAM_REQUEST, codes, out) == false) {
			ATLog.e(TAG, "ERROR. Failed to request parameters");
			// Failure gives an empty list, never null.
			return new OpticonParamValueList();
		}

		byte[] reply = out.toByteArray();
		OpticonParamValueList result = new OpticonParamValueList();
		// Each value runs from the end of its code to the start of the next requested code, or to
		// the end of the reply for the last one. Example: asking for codes A then B with reply A
		// v1 v2 B w1 gives A → [v1 v2] and B → [w1]. A code not found in the reply is skipped.
		for (int i = 0; i < params.length; i++) {
			int start = indexOf(reply, params[i].toBytes(), 0);
			if (start < 0) {
				continue;
			}
			start += params[i].toBytes().length;
			int end = reply.length;
			if (i + 1 < params.length) {
				// The search for the next code starts after this code's bytes; if that code is
				// missing, the value runs to the end of the reply.
				int next = indexOf(reply, params[i + 1].toBytes(), start);
				if (next >= 0) {
					end = next;
					// A 0x5B or 0x5D byte directly before the next code is left out of this value.
					if (end > start && (reply[end - 1] == (byte) 0x5B || reply[end - 1] == (byte) 0x5D)) {
						end--;
					}
				}
			}
			// end never drops below start, so copyOfRange cannot throw; start == end gives an
			// empty value.
			result.add(params[i], Arrays.copyOfRange(reply, start, end));
		}
		return result;
	}

	public synchronized boolean paramSend(OpticonParamValueList params) {
		// A null encoding returns false without contacting the module; otherwise all parameters go
		// out in one packet.
		byte[] data = params.toBytes();
		if (data == null) {
			return false;
		}
		return mProtocol.sendPacket(data);
	}

	/**
	 * Returns the first index at or after from where pattern fully matches, or -1. The loop bound
	 * keeps i + j inside data; an empty pattern matches at from when from <= data.length.
	 */
	private int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i + pattern.length <= data.length; i++) {
			boolean match = true;
			for (int j = 0; j < pattern.length && match; j++) {
				match = data[i + j] == pattern[j];
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}
}
