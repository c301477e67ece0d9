/*
 * Immutable record of one tag seen during an inventory, handed to read-tag listeners.
 */
package com.ellevio.lib.dev.rfid.arguments;

/**
 * A tag read during an inventory: its PC+EPC, RSSI in tenths of a dB and phase in steps of
 * 2.8125 degrees.
 */
public class ReadTagEventArgs {

	private final String tag;
	private final int rssi;
	/**
	 * Example: phase 64 is 180 degrees (64 × 2.8125).
	 */
	private final int phase;

	public ReadTagEventArgs(String tag, int rssi, int phase) {
		this.tag = tag;
		this.rssi = rssi;
		this.phase = phase;
	}

	public String getTag() {
		return tag;
	}

	public int getRssi() {
		return rssi;
	}

	public int getPhase() {
		return phase;
	}
}
