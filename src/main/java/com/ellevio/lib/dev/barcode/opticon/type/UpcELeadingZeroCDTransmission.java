/*
 * Combines UPC-E leading-zero and check-digit transmission into four settings, each a two-byte
 * command with a label; "E6" and "E8" keep the leading zero, "E7" and "E9" drop it, and the lower
 * code of each pair transmits the check digit.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UPC-E Leading Zero CD 전송 설정
 *
 */
public enum UpcELeadingZeroCDTransmission {
	UpcENoLeadingZeroTransmitCD				("E7".getBytes(), "UPC-E, No leading zero, transmit CD"),
	UpcENoLeadingZeroNotTransmitCD			("E9".getBytes(), "UPC-E, No leading zero, not transmit CD"),
	UpcELeadingZeroTransmitCD				("E6".getBytes(), "UPC-E, Leading zero, transmit CD"),
	UpcELeadingZeroNotTransmitCD			("E8".getBytes(), "UPC-E, Leading zero, not transmit CD");
	
	private byte[] bytes;
	private String name;
	
	private UpcELeadingZeroCDTransmission(byte[] bytes, String name) {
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
	 * Unmatched or null input falls back to UpcENoLeadingZeroTransmitCD.
	 */
	public static UpcELeadingZeroCDTransmission valueOf(byte[] bytes) {
		for (UpcELeadingZeroCDTransmission item : UpcELeadingZeroCDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return UpcENoLeadingZeroTransmitCD;
	}
}
