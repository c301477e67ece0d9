package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Codabar check-digit check options with their command bytes and labels, and
 * translates between option and bytes.
 */
public enum CodabarCDCheck {
	NotCheckCD("H7".getBytes(), "Not check CD"),
	CheckCD("H6".getBytes(), "Check CD");
	
	private byte[] bytes;
	private String name;
	
	CodabarCDCheck(byte[] bytes, String name){
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }

	/**
	 * Only an exact content match with the "H6" code gives CheckCD; every other input, null too,
	 * gives NotCheckCD.
	 */
	public static CodabarCDCheck valueOf( byte[] bytes ) {
		for ( CodabarCDCheck obj : CodabarCDCheck.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotCheckCD;
	}

}
