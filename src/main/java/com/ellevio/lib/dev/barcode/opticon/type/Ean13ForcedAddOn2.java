package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the enable and disable options for forcing an EAN add-on on EAN-13 codes that start with
 * one of the six prefixes in the labels, each with its command bytes.
 */
public enum Ean13ForcedAddOn2 {
	EnableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978("-C".getBytes(), 
			"Enable EAN forced add-on when EAN13 starts with 434 / 439 / 414 / 419 / 977 / 978"),
	DisableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978("-D".getBytes(), 
			"Disable EAN forced add-on when EAN13 starts with 434 / 439 / 414 / 419 / 977 / 978"); //default

	private byte[] bytes;
	private String name;
	
	Ean13ForcedAddOn2(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }

	/**
	 * Only the "-C" code selects the enable option; null or other bytes give the disable option,
	 * which is marked as default.
	 */
	public static Ean13ForcedAddOn2 valueOf( byte[] bytes ) {
		for ( Ean13ForcedAddOn2 obj : Ean13ForcedAddOn2.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return DisableEANForcedAddOnWhenEan13StartsWith434_439_414_419_977_978;
	}
}
