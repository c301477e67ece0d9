/*
 * Chooses whether S-Code is reported as Interleaved 2 of 5, storing the command bytes for each
 * option and a label for toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon S-code 2 of 5 변환 설정
 *
 */
public enum SCode2of5Conversion {
	NotTransmitSCodeAsInterleaved2of5			("GH".getBytes(), "Not transmit S-Code as Interleaved 2of5"),
	TransmitSCodeAsInterleaved2of5				("GG".getBytes(), "Transmit S-Code as Interleaved 2of5");
	
	private byte[] bytes;
	private String name;
	
	private SCode2of5Conversion(byte[] bytes, String name) {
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
	 * Matches byte content, not array identity, so a freshly built "GG" array still finds
	 * TransmitSCodeAsInterleaved2of5; anything else gives the not-transmit option.
	 */
	public static SCode2of5Conversion valueOf(byte[] bytes) {
		for (SCode2of5Conversion item : SCode2of5Conversion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return NotTransmitSCodeAsInterleaved2of5;
	}
}
