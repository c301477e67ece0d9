package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Code 39 check-digit check options with their command bytes and labels, and
 * converts between option and bytes.
 */
public enum Code39CDCheck {
	NotCheckCD("C1".getBytes(), "Not check CD"), //default
	CheckCD("C0".getBytes(), "Check CD");
	
	private byte[] bytes;
	private String name;
	
	Code39CDCheck(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Anything but the "C0" code, null included, yields NotCheckCD.
	 */
	public static Code39CDCheck valueOf( byte[] bytes ) {
		for ( Code39CDCheck obj : Code39CDCheck.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotCheckCD;				
	}	
}
