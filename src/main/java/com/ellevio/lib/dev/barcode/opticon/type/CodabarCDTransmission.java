package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two Codabar check-digit transmission options with their command bytes and labels, and
 * converts between an option and its bytes.
 */
public enum CodabarCDTransmission {
	NotTransmitCD("H9".getBytes(), "Not transmit CD"),
	TransmitCD("H8".getBytes(),"Transmit CD"); // default
	
	private byte[] bytes;
	private String name;
	
	CodabarCDTransmission(byte[] bytes,String name){
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Any input whose contents differ from the "H9" code, null included, yields TransmitCD, the
	 * constant marked as default.
	 */
	public static CodabarCDTransmission valueOf( byte[] bytes ) {
		for ( CodabarCDTransmission obj : CodabarCDTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return TransmitCD;
	}
}
