/*
 * Holds the two dash-transmission options for Korean Postal codes, each as command bytes plus a
 * label returned by toString.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon Korean Postal Dash 전송 설정
 *
 */
public enum KoreanPostalTransmitDash {
	TransmitDash				("*.".getBytes(), "Transmit dash"),
	NotTransmitDash				("*/".getBytes(), "Not transmit dash");
	
	private byte[] bytes;
	private String name;
	
	private KoreanPostalTransmitDash(byte[] bytes, String name) {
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
	 * Scans the constants for equal byte content; any other input, for example "*X", resolves to
	 * TransmitDash rather than failing.
	 */
	public static KoreanPostalTransmitDash valueOf(byte[] bytes) {
		for (KoreanPostalTransmitDash item : KoreanPostalTransmitDash.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return TransmitDash;
	}
}
