package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Pairs the enable and disable central-reading options with their command bytes and labels,
 * converting between option and bytes through toBytes and valueOf(byte[]).
 */
public enum CentralReading {
	EnableCentralReading("D0O".getBytes(), "Enable central reading"), 
	DisableCentralReading("D0Z".getBytes(), "Disable central reading") ; // default
	
	private byte[] bytes;
	private String name;
	
	CentralReading(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }

	/**
	 * Compares contents, so anything other than the enable code, null included, yields
	 * DisableCentralReading.
	 */
	public static CentralReading valueOf(byte[] bytes) {
		for ( CentralReading obj : CentralReading.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableCentralReading;		
	}
}
