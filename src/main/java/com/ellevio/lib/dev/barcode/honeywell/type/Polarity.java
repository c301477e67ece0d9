/*
 * Maps low and high polarity to codes 0 and 1 with labels, and back from a code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum Polarity {
	Low(0, "Low"),
	High(1, "High");

	private int code;
	private String name;
	Polarity(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Any code but 1 returns Low.
	 */
	public static Polarity valueOf(int code)
	{
		for (Polarity e: Polarity.values())
			if (e.getCode() == code)	return e;

		return Polarity.Low;
	}
}
