package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Lists the four Codabar, ABC and CX modes, each with its command bytes and a label; toBytes gives
 * the code, and valueOf(byte[]) finds the mode for a code.
 */
public enum CodabarAbcCxConversion {
	EnableOnlyCodabarNormalMode( "HA".getBytes(), "Enable only Codabar normal mode" ), // default
	EnableOnlyABCCode( "H4".getBytes(), "Enable only ABC cocde" ),
	EnableOnlyCXCode( "H5".getBytes(), "Enable only CX code" ),
	EnableCodabarABCandCX( "H3".getBytes(), "Enable Codabar/ABC and CX" );
	
	private byte[] bytes;
	private String name;
	
	CodabarAbcCxConversion(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	@Override
	public String toString() { return name; }
	
	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Unmatched or null bytes fall back to EnableOnlyCodabarNormalMode, the constant marked as
	 * default.
	 */
	public static CodabarAbcCxConversion valueOf( byte[] bytes ) {
		for ( CodabarAbcCxConversion obj : CodabarAbcCxConversion.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return EnableOnlyCodabarNormalMode;
	}
}
