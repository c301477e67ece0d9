/*
 * Maps the two beep durations to codes 0 and 1, with a decimal string form and display names.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum BeepDuration {
	Noraml(0, "Normal"),
	Short(1, "Short");
	private int code;
	private String name;
	BeepDuration(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Any code other than 1 yields Noraml.
	 */
	public static BeepDuration valueOf(int code)
	{
		for (BeepDuration e: BeepDuration.values())
			if (e.getCode() == code)	return e;
		return BeepDuration.Noraml;

	}
}
