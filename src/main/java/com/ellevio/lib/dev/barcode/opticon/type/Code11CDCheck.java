package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the Code 11 check-digit modes (none, one, two or automatic) with their command bytes and
 * labels, and converts between mode and bytes.
 */
public enum Code11CDCheck {
	NotCheckCD("BLF".getBytes(), "Not check CD"),
	Check1CD("BLG".getBytes(), "Check 1CD"),
	Check2CD("BLH".getBytes(), "Check 2CD"), 
	CheckAuto1or2CD("BLI".getBytes(), "Check auto 1 or 2 CD"); //default
	
	private byte[] bytes;
	private String name;
	
	Code11CDCheck(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Null or unmatched bytes give CheckAuto1or2CD, the constant marked as default.
	 */
	public static Code11CDCheck valueOf(byte[] bytes) {
		for ( Code11CDCheck obj : Code11CDCheck.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return CheckAuto1or2CD;		
	}	
}
