package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the three ISBN conversion modes with their command bytes and labels; toBytes and
 * valueOf(byte[]) convert between mode and bytes.
 */
public enum ISBNConversion {
	DisableISBNConversion("IB".getBytes(), "Disable ISBN conversion"), // default
	EnableISBNConversion("IA".getBytes(), "Enable ISBN conversion"),
	EnableISBNIfPossible("IK".getBytes(), "Enable ISBN if possible");
	
	private byte[] bytes;
	private String name;
	
	ISBNConversion(byte[] bytes, String name){
		this.bytes = bytes;
		this.name = name;
	}	
	
	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }

	/**
	 * Null or unmatched bytes give DisableISBNConversion, and "IA" and "IK" select the two
	 * enabling modes.
	 */
	public static ISBNConversion valueOf( byte[] bytes ) {
		for ( ISBNConversion obj : ISBNConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableISBNConversion;
	}
}
