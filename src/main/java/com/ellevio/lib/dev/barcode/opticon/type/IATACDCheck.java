package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the four IATA check-digit checking modes with their command bytes and labels, and converts
 * between mode and bytes.
 */
public enum IATACDCheck {
	NotCheckCD("4H".getBytes(), "Not check CD"), // default
	CheckFcSnOnly("4I".getBytes(), "Check FC / SN only"),
	CheckFcCpnSn("4J".getBytes(), "Check FC / CPN / SN"),
	CheckFcCpnAnSn("4K".getBytes(), "Check FC / CPN / AC / SN");

	private byte[] bytes;
	private String name;
	
	IATACDCheck(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}	
	
	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }	
	
	/**
	 * Null or unmatched bytes give NotCheckCD, the constant marked as default; for example,
	 * "4J".getBytes() gives CheckFcCpnSn.
	 */
	public static IATACDCheck valueOf( byte[] bytes ) {
		for ( IATACDCheck obj : IATACDCheck.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotCheckCD;				
	}
}
