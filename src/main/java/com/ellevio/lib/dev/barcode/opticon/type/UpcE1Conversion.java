/*
 * Turns UPC-E1 reading off or on, storing each setting's command bytes and a label for display.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UPC-E1 변환 설정
 *
 */
public enum UpcE1Conversion {
	DisableUpcE1				("KP".getBytes(), "Disable UPC-E1"),
	EnableUpcE1					("KQ".getBytes(), "Ensable UPC-E1");
	
	private byte[] bytes;
	private String name;
	
	private UpcE1Conversion(byte[] bytes, String name) {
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
	 * Returns the setting whose bytes equal the input, falling back to DisableUpcE1 for anything
	 * else, including null.
	 */
	public static UpcE1Conversion valueOf(byte[] bytes) {
		for (UpcE1Conversion item : UpcE1Conversion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return DisableUpcE1;
	}
}
