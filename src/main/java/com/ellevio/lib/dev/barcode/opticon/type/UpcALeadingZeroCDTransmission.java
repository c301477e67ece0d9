/*
 * Combines UPC-A leading-zero and check-digit transmission into four settings, each a two-byte
 * command with a label; "E2" and "E4" keep the leading zero, "E3" and "E5" drop it, and the lower
 * code of each pair transmits the check digit.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UPC-A Leading Zero CD 전송 설정
 *
 */
public enum UpcALeadingZeroCDTransmission {
	UpcANoLeadingZeroTransmitCD				("E3".getBytes(), "UPC-A, No leading zero, transmit CD"),
	UpcANoLeadingZeroNotTransmitCD			("E5".getBytes(), "UPC-A, No leading zero, not transmit CD"),
	UpcALeadingZeroTransmitCD				("E2".getBytes(), "UPC-A, Leading zero, transmit CD"),
	UpcALeadingZeroNotTransmitCD			("E4".getBytes(), "UPC-A, Leading zero, not transmit CD");
	
	private byte[] bytes;
	private String name;
	
	private UpcALeadingZeroCDTransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public byte[] toBytes() {
		return bytes;
	}
	
	/**
	 * Unmatched or null input falls back to UpcANoLeadingZeroTransmitCD.
	 */
	public static UpcALeadingZeroCDTransmission valueOf(byte[] bytes) {
		for (UpcALeadingZeroCDTransmission item : UpcALeadingZeroCDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return UpcANoLeadingZeroTransmitCD;
	}
}
