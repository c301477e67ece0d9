/*
 * Maps the three composite code emulation settings to codes 0 to 2 with display labels, and looks
 * a setting up from its code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ComCodeEmulationType {
	Off(0, "EAN/UCC Emulation Off"),
	EAN128(1, "EAN/UCC-128 Emulation"),
	RSS(2, "RSS Emulation");

	private int code;
	private String name;
	ComCodeEmulationType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unknown codes map to Off, the same constant as code 0.
	 */
	public static ComCodeEmulationType valueOf(int code)
	{
		for (ComCodeEmulationType e: ComCodeEmulationType.values())
			if (e.getCode() == code) return e;

		return ComCodeEmulationType.Off;
	}

}
