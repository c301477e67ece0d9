package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two IATA check-digit transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum IATACDTransmission {
	NotTransmitCD("4M".getBytes(), "Not transmit CD"),
	TransmitCD("4L".getBytes(), "Transmit CD"); // default
	
	private byte[] bytes;
	private String name;
	
	IATACDTransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}	
	
	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }

	/**
	 * Anything but the "4M" code, null included, yields TransmitCD, the constant marked as
	 * default.
	 */
	public static IATACDTransmission valueOf( byte[] bytes ) {
		for ( IATACDTransmission obj : IATACDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return TransmitCD;
	}
	
}
