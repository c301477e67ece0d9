package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two EAN-13 check-digit transmission options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Ean13CDTransmission {
	NotTransmitEan13CD("6J".getBytes(), "Not transmit EAN-13 CD"),
	TransmitEan13CD("6K".getBytes(), "Transmit EAN-13 CD"); // default
	
	private byte[] bytes;
	private String name;
	
	Ean13CDTransmission(byte[] bytes, String name){
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Anything but the "6J" code, null included, gives TransmitEan13CD, the constant marked as
	 * default.
	 */
	public static Ean13CDTransmission valueOf(byte[] bytes ) {
		for ( Ean13CDTransmission obj : Ean13CDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return TransmitEan13CD;				
	}	
}
