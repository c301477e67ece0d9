package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the Code 39 It.Pharm modes with their command bytes and labels, and converts between mode
 * and bytes.
 */
public enum Code39ItPharmConversion {
	NormalCode39("D5".getBytes(), "Normal Code 39"),
	ItPharmOnly("D6".getBytes(), "It. Pharm only"),
	ItPharmIfPossible("D7".getBytes(), "It.Pharm if possible");
	
	private byte[] bytes;
	private String name;
	
	Code39ItPharmConversion(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Null or unmatched bytes return ItPharmIfPossible, while "D5" returns NormalCode39, the same
	 * bytes Code39FullASCIIConversion maps to its own NormalCode39.
	 */
	public static Code39ItPharmConversion valueOf(byte[] bytes ) {
		for ( Code39ItPharmConversion obj : Code39ItPharmConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return ItPharmIfPossible;				
	}	
}
