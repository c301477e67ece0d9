/*
 * Defines the three decode modes with codes 0 to 2, their decimal string form and labels, and
 * resolves a code back to a mode.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum DecodeMode {
	FullOmnidirectional(0, "Full Omnidirectional"),
	QuickOmnidirectional(1, "Quick Omnidirectional"),
	AdvancedLinearDecoding(2, "Advanced Linear Decoding");

	private int code;
	private String name;
	DecodeMode(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Codes outside 0 to 2 yield FullOmnidirectional.
	 */
	public static DecodeMode valueOf(int code)
	{
		for (DecodeMode e : DecodeMode.values())
			if (e.getCode() == code) return e;

		return DecodeMode.FullOmnidirectional;
	}

}
