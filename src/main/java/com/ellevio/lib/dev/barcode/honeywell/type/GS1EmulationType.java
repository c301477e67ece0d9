/*
 * Pairs five GS1 emulation and conversion settings with codes 0 to 4 and labels, converting codes
 * to decimal strings and back.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum GS1EmulationType {
	GS1EmulationOff(0, "GS1 Emulation Off"),
	GS1128Emulation(1, "GS1-128 Emulation"),
	GS1DataBarEmulation(2, "GS1 DataBar Emulation"),
	GS1CodeExpansionOff(3, "GS1 Code Expansion Off"),
	EAN8toEAN13Conversion(4, "EAN8 to EAN13 Conversion");

	private int code;
	private String name;
	GS1EmulationType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Codes outside 0 to 4 fall back to GS1EmulationOff, so valueOf(9) and valueOf(0) give the
	 * same constant.
	 */
	public static GS1EmulationType valueOf(int code)
	{
		for (GS1EmulationType e: GS1EmulationType.values())
			if (e.getCode() == code)	return e;

		return GS1EmulationType.GS1EmulationOff;
	}

}
