package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the enable and disable options for Codabar space insertion with their command bytes and
 * labels; toBytes and valueOf(byte[]) convert each way.
 */
public enum CodabarSpaceInsertion {
	DisableSpaceInsertion("HE".getBytes(), "Disable space insertion"), // default
	EnableSpaceInsertion("HD".getBytes(), "Enable space insertion");
	
	private byte[] bytes;
	private String name;
	
	CodabarSpaceInsertion(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }	
	
	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "HD" code selects EnableSpaceInsertion; null or any other bytes give
	 * DisableSpaceInsertion.
	 */
	public static CodabarSpaceInsertion valueOf( byte[] bytes ) {
		for ( CodabarSpaceInsertion obj : CodabarSpaceInsertion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableSpaceInsertion;
	}
}
