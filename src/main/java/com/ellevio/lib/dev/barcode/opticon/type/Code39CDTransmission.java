package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Code 39 check-digit transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Code39CDTransmission {
	NotTransmitCD("D8".getBytes(), "Not transmit CD"),
	TransmitCD("D9".getBytes(), "Transmit CD");
	
	private byte[] bytes;
	private String name;
	
	Code39CDTransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Any input other than the "D8" code, null included, yields TransmitCD.
	 */
	public static Code39CDTransmission valueOf( byte[] bytes ) {
		for ( Code39CDTransmission obj : Code39CDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return TransmitCD;				
	}	
}
