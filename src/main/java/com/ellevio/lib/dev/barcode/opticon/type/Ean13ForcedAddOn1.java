package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the enable and disable options for forcing an EAN add-on on EAN-13 codes with the prefixes
 * named in the labels, each with its command bytes.
 */
public enum Ean13ForcedAddOn1 {
	EnableEANForcedAddOnWhenEan13StartsWith378_379_529("-G".getBytes(), 
			"Enable EAN forced add-on when EAN13 starts with 378/ 379 / 529"),
	DisableEANForcedAddOnWhenEan13StartsWith379_379_529("-H".getBytes(), 
			"Disable EAN forced add-on when EAN13 starts with 378/ 379 / 529"); //default
	
	private byte[] bytes;
	private String name;
	
	Ean13ForcedAddOn1(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}	

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "-G" code selects the enable option; null or any other bytes give the disable
	 * option, which is marked as default.
	 */
	public static Ean13ForcedAddOn1 valueOf( byte[] bytes ) {
		for ( Ean13ForcedAddOn1 obj : Ean13ForcedAddOn1.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableEANForcedAddOnWhenEan13StartsWith379_379_529;				
	}
}
