/*
 * Maps the Korean Postal check-digit transmission choice to its two-byte command and a display
 * label, with a reverse lookup from bytes.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon Korean Postal CD 전송 설정
 *
 */
public enum KoreanPostalCDTransmission {
	CDTransmit					("*+".getBytes(), "CD transmit"),
	NotTransmitCD				("*-".getBytes(), "Not transmit CD");
	
	private byte[] bytes;
	private String name;
	
	private KoreanPostalCDTransmission(byte[] bytes, String name) {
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
	 * Unknown, empty or null byte arrays fall back to NotTransmitCD, since Arrays.equals matches
	 * only equal contents.
	 */
	public static KoreanPostalCDTransmission valueOf(byte[] bytes) {
		for (KoreanPostalCDTransmission item : KoreanPostalCDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return NotTransmitCD;
	}
}
