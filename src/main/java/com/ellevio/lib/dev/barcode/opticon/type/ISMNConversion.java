package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the three ISMN conversion modes with their command bytes and labels; toBytes and
 * valueOf(byte[]) convert between mode and bytes.
 */
public enum ISMNConversion {
	DisableISMNConversion("IO".getBytes(), "Disable ISMN conversion"), //default
	EnableISMNConversion("IP".getBytes(), "Enable ISMN conversion"),
	EnableISMNIfPossible("IQ".getBytes(), "Enable ISMN if possible");

	private byte[] bytes;
	private String name;
	
	ISMNConversion(byte[] bytes, String name){
		this.bytes = bytes;
		this.name = name;
	}	
	
	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }

	/**
	 * Null or unmatched bytes give DisableISMNConversion, and "IP" and "IQ" select the two
	 * enabling modes.
	 */
	public static ISMNConversion valueOf( byte[] bytes ) {
		for ( ISMNConversion obj : ISMNConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableISMNConversion;
	}
}
