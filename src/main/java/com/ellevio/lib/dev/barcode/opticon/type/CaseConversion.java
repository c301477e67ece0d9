/*
 * Pairs each case-conversion option with the command bytes that select it and a readable label;
 * toBytes gives the bytes to send, and valueOf(byte[]) maps received bytes back to an option.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

public enum CaseConversion {
	NoCaseConversion("YZ".getBytes(), "No case conversion"), // default
	ConvertToUpperCase("YW".getBytes(), "Convert to upper case"),
	ConvertToLowerCase("YX".getBytes(), "Convert to lower case"),
	ExchangeCase("YY".getBytes(), "Exchange case");
	
	private byte[] bytes;
	private String name;
	
	CaseConversion(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}	
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Compares array contents with Arrays.equals, against bytes made by String.getBytes() in the
	 * platform default charset; null or unmatched input returns NoCaseConversion.
	 */
	public static CaseConversion valueOf(byte[] bytes) {
		for ( CaseConversion obj : CaseConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NoCaseConversion;		
	}
}
