/*
 * Toggles the UK A-to-X conversion, keeping the command bytes for each state and a label returned
 * by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UK(X) 변환 설정
 *
 */
public enum UKXConversion {
	ConversionAXDisable			("DP".getBytes(), "Conversion A -> X disable"),
	ConversionAXEnable			("DQ".getBytes(), "Conversion A -> X enable");
	
	private byte[] bytes;
	private String name;
	
	private UKXConversion(byte[] bytes, String name) {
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
	 * Falls back to ConversionAXDisable when the input equals neither "DP" nor "DQ".
	 */
	public static UKXConversion valueOf(byte[] bytes) {
		for (UKXConversion item : UKXConversion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return ConversionAXDisable;
	}
}
