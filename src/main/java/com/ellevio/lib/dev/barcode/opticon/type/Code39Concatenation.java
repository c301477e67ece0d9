package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the enable and disable options for Code 39 concatenation with their command bytes and
 * labels, and converts between option and bytes.
 */
public enum Code39Concatenation {
	DisableConcatenation("+M".getBytes(), "Disable concatenation"), // default
	EnableConcatenation("+L".getBytes(), "Enable concatenation");
	
	private byte[] bytes;
	private String name;
	
	Code39Concatenation(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "+L" code gives EnableConcatenation; null or anything else gives
	 * DisableConcatenation.
	 */
	public static Code39Concatenation valueOf( byte[] bytes ) {
		for ( Code39Concatenation obj : Code39Concatenation.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableConcatenation;				
	}	
}
