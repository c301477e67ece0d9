package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Code 11 check-digit transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Code11CDTransmission {
	NotTransmitCD("BLJ".getBytes(), "Not transmit CD"), 
	CDTransmit("BLK".getBytes(), "CD transmit");
	
	private byte[] bytes;
	private String name;
	
	Code11CDTransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Any bytes other than the "BLK" code, null included, give NotTransmitCD.
	 */
	public static Code11CDTransmission valueOf( byte[] bytes ) {
		for ( Code11CDTransmission obj : Code11CDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotTransmitCD;		
	}
}
