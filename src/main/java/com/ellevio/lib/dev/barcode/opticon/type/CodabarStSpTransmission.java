package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the Codabar start/stop transmission formats, each with its command bytes and a label
 * naming the characters sent, and converts between format and bytes.
 */
public enum CodabarStSpTransmission {
	NotTransmitStSp("F0".getBytes(), "Not transmit ST/SP"), // default
	/**
	 * Declaration order differs from code order (F3, F4, F1, F2), so ordinal() and values() order
	 * do not follow the codes.
	 */
	ABCD_ABCD("F3".getBytes(), "ST/SP: ABCD/ABCD"),
	abcd_abcd("F4".getBytes(), "ST/SP: abcd/abcd"),
	ABCD_TNE("F1".getBytes(), "ST/SP: ABCD/TN*E"),
	abcd_tne("F2".getBytes(), "ST/SP: abcd/tn*e"),
	DC1DC2DC3DC4_DC1DC2DC3DC4("HJ".getBytes(), "ST/SP: <DC1><DC2><DC3><DC4>/<DC1><DC2><DC3><DC4>");
	
	private byte[] bytes;
	private String name;
	
	CodabarStSpTransmission( byte[] bytes, String name ) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Null or unmatched bytes give NotTransmitStSp.
	 */
	public static CodabarStSpTransmission valueOf( byte[] bytes ) {
		for ( CodabarStSpTransmission obj : CodabarStSpTransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotTransmitStSp;
	}

}
