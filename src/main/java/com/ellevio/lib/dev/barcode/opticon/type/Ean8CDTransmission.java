package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two EAN-8 check-digit transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Ean8CDTransmission {
	NotTransmitEan8CD("6H".getBytes(), "Not transmit EAN-8 CD"),
	TransmitEan8CD("6I".getBytes(), "Transmit EAN-8 CD");
	
	private byte[] bytes;
	private String name;
	
	Ean8CDTransmission(byte[] bytes, String name) {
		this.bytes =bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Anything other than the "6H" code, null included, yields TransmitEan8CD.
	 */
	public static Ean8CDTransmission valueOf( byte[] bytes ) {
		for ( Ean8CDTransmission obj : Ean8CDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return TransmitEan8CD;				
	}	
}
