package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the enable and disable options for Code 128 concatenation with their command bytes and
 * labels, and converts between option and bytes.
 */
public enum Code128Concatenation {
	DisableConcatenation("MP".getBytes(), "Disable concatenation"), //default
	EnableConcatenation("MO".getBytes(), "Enable concatenation");
	
	private byte[] bytes;
	private String name;
	
	Code128Concatenation(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "MO" code gives EnableConcatenation; everything else, null included, gives
	 * DisableConcatenation.
	 */
	public static Code128Concatenation valueOf( byte[] bytes ) {
		for ( Code128Concatenation obj : Code128Concatenation.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableConcatenation;				
	}	
}
