package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the three GS1-128 handling modes for Code 128 with their command bytes and labels; toBytes
 * and valueOf(byte[]) convert each way.
 */
public enum Code128EAN128Conversion {
	DisableGS1128("OF".getBytes(), "Disable GS1-128"), //default
	EnableGS1128Only("JF".getBytes(), "Enable GS1-128 only"),
	EnableEAN128IfPossible("OG".getBytes(), "Enable EAN-128 if possible");
	
	private byte[] bytes;
	private String name;
	
	Code128EAN128Conversion(byte[] bytes,String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }

	/**
	 * Null or unmatched bytes fall back to DisableGS1128, the constant marked as default.
	 */
	public static Code128EAN128Conversion valueOf( byte[] bytes ) {
		for ( Code128EAN128Conversion obj : Code128EAN128Conversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableGS1128;				
	}	
}
