/*
 * Immutable result of one tag access as handed to listeners. All fields are set once in the
 * constructor: the result code, the operation that produced it, the tag's PC+EPC, the data read,
 * and the signal values.
 */
package com.ellevio.lib.dev.rfid.arguments;

import com.ellevio.lib.dev.rfid.type.ActionState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

/**
 * Result of a tag access: the tag's PC+EPC, the data read, RSSI in tenths of a dB and phase in
 * steps of 2.8125 degrees.
 */
public class AccessResultEventArgs {

	private final ResultCode resultCode;
	private final ActionState action;
	private final String epc;
	private final String data;
	private final int rssi;
	private final int phase;

	public AccessResultEventArgs(ResultCode resultCode, ActionState action, String epc, String data, int rssi, int phase) {
		this.resultCode = resultCode;
		this.action = action;
		this.epc = epc;
		this.data = data;
		// Example: an RSSI of -605 means -60.5 dB, and a phase of 32 means 90 degrees (32 ×
		// 2.8125).
		this.rssi = rssi;
		this.phase = phase;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public ActionState getAction() {
		return action;
	}

	public String getEpc() {
		return epc;
	}

	public String getData() {
		return data;
	}

	public int getRssi() {
		return rssi;
	}

	public int getPhase() {
		return phase;
	}
}
