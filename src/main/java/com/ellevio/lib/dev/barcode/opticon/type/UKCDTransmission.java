/*
 * Maps the UK check-digit transmission setting to command bytes and labels, with a reverse lookup
 * from bytes.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UK CD 전송 설정
 *
 */
public enum UKCDTransmission {
	NotTransmitCD				("4O".getBytes(), "Not transmit CD"),
	TransmitCD					("4N".getBytes(), "Transmit CD");
	
	private byte[] bytes;
	private String name;
	
	private UKCDTransmission(byte[] bytes, String name) {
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
	 * Unmatched bytes resolve to TransmitCD, the second constant, so an unrecognized reply reads
	 * as transmitting.
	 */
	public static UKCDTransmission valueOf(byte[] bytes) {
		for (UKCDTransmission item : UKCDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return TransmitCD;
	}
}
