/*
 * Beeper volume levels of a 2D engine, each with a numeric code and a display name.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum BeepVolume2dType {
	Off(0, "Off"),
	Low(1, "Low"),
	Medium(2, "Medium"),
	High(3, "High");
	private int code;
	private String name;
	BeepVolume2dType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	/**
	 * The code as decimal text, e.g. High gives "3".
	 */
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Any code outside 0 to 3 falls back to the high volume.
	 */
	public static BeepVolume2dType valueOf(int code)
	{
		// Linear scan over the four constants; the first code match wins.
		for (BeepVolume2dType e: BeepVolume2dType.values())
			if (e.getCode() == code)	return e;
		return BeepVolume2dType.High;

	}
}
