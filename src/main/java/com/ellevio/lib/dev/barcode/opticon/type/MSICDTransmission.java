/*
 * Maps the MSI check-digit transmission choices (none, first digit, both digits) to command bytes
 * and labels, with lookup back from bytes.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon MSI CD 전송 설정
 *
 */
public enum MSICDTransmission {
	NotTransmitCD				("4G".getBytes(), "Not transmit CD"),
	TransmitCD1					("4E".getBytes(), "Transmit CD 1"),
	TransmitCD1andCD2			("4F".getBytes(), "Transmit CD 1 and CD 2");
	
	private byte[] bytes;
	private String name;
	
	private MSICDTransmission(byte[] bytes, String name) {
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
	 * Falls back to TransmitCD1 when no constant's bytes equal the input, so a null array also
	 * yields TransmitCD1.
	 */
	public static MSICDTransmission valueOf(byte[] bytes) {
		for (MSICDTransmission item : MSICDTransmission.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return TransmitCD1;
	}
}
