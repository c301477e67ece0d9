/*
 * Selects whether Telepen data is output in numeric or ASCII mode, keeping the command bytes and a
 * label for each choice.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon Telepen 변환 출력 모드 설정
 *
 */
public enum TelepenConversionOutputMode {
	NumericMode					("D2".getBytes(), "Numeric mode"),
	ASCIIMode					("D3".getBytes(), "ASCII mode");
	
	private byte[] bytes;
	private String name;
	
	private TelepenConversionOutputMode(byte[] bytes, String name) {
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
	 * Returns the constant with equal byte content, or NumericMode when nothing matches.
	 */
	public static TelepenConversionOutputMode valueOf(byte[] bytes) {
		for (TelepenConversionOutputMode item : TelepenConversionOutputMode.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return NumericMode;
	}
}
