/*
 * Pairs the S-Code 2 of 5 check-digit transmission options with their command bytes and display
 * labels.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon S-code 2 of 5 CD 전송 설정
 *
 */
public enum SCode2of5CDTransmission {
	NotTransmitCD				("E1".getBytes(), "Not transmit CD"),
	TransmitCD					("E0".getBytes(), "Transmit CD");
	
	private byte[] bytes;
	private String name;
	
	private SCode2of5CDTransmission(byte[] bytes, String name) {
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
	 * "E1" means not transmitting and "E0" transmitting; any other byte content resolves to
	 * TransmitCD.
	 */
	public static SCode2of5CDTransmission valueOf(byte[] bytes) {
		for (SCode2of5CDTransmission item : SCode2of5CDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return TransmitCD;
	}
}
