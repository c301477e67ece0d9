/*
 * Lists whether Korean Postal codes may be read upside down, storing the command bytes sent for
 * each choice and a label for display.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon Korean Postal 바코드 거꾸로 읽기 설정
 *
 */
public enum KoreanPostalUpsideDownReading {
	UpsideDownReadingEnabled		("*9".getBytes(), "Upside down reading enabled"),
	UpsideDownReadingDisabled		("*8".getBytes(), "Upside down reading disabled");
	
	private byte[] bytes;
	private String name;
	
	private KoreanPostalUpsideDownReading(byte[] bytes, String name) {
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
	 * Byte-content lookup over both constants; anything that equals neither "*9" nor "*8" comes
	 * back as UpsideDownReadingDisabled.
	 */
	public static KoreanPostalUpsideDownReading valueOf(byte[] bytes) {
		for (KoreanPostalUpsideDownReading item : KoreanPostalUpsideDownReading.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return UpsideDownReadingDisabled;
	}
}
