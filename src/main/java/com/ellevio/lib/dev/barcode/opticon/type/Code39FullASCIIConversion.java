package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the Code 39 full-ASCII modes with their command bytes and labels, and converts between
 * mode and bytes.
 */
public enum Code39FullASCIIConversion {
	/**
	 * The "D5" code is also the code of Code39ItPharmConversion.NormalCode39, so the same bytes
	 * parse in both enums.
	 */
	NormalCode39("D5".getBytes(), "Normal Code 39"), // default
	FullASCIICode39("D4".getBytes(), "Full ASCII Code 39"),
	FullASCIICode39IfPossible("+K".getBytes(), "Full ASCII Code 39 if possible");
	
	private byte[] bytes;
	private String name;
	
	Code39FullASCIIConversion(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Null or unmatched bytes give NormalCode39.
	 */
	public static Code39FullASCIIConversion valueOf( byte[] bytes ) {
		for ( Code39FullASCIIConversion obj : Code39FullASCIIConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NormalCode39;				
	}	
}
