package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Code 39 start/stop transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Code39StSpTransmission {
	NotTransmitStSp("D1".getBytes(), "Not transmit ST/SP"), // default
	TransmitStSp("D0".getBytes(), "Transmit ST/SP");
	
	private byte[] bytes;
	private String name;
	
	Code39StSpTransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "D0" code gives TransmitStSp; null or any other input gives NotTransmitStSp.
	 */
	public static Code39StSpTransmission valueOf( byte[] bytes ) {
		for ( Code39StSpTransmission obj : Code39StSpTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotTransmitStSp;				
	}	
}
