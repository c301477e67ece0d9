/*
 * Holds the two S-Code 2 of 5 check-digit verification settings as command bytes and labels, with
 * a reverse lookup.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon S-code 2 of 5 CD 점검 설정
 *
 */
public enum SCode2of5CDCheck {
	NotCheckCD			("G0".getBytes(), "Not check CD"),
	CheckCD				("G1".getBytes(), "Check CD");
	
	private byte[] bytes;
	private String name;
	
	private SCode2of5CDCheck(byte[] bytes, String name) {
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
	 * Content comparison via Arrays.equals; unmatched, empty or null input yields NotCheckCD.
	 */
	public static SCode2of5CDCheck valueOf(byte[] bytes) {
		for (SCode2of5CDCheck item : SCode2of5CDCheck.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return NotCheckCD;
	}
}
