/*
 * Maps the one- or two-check-digit requirement to codes 0 and 1 with readable labels.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum CheckDigitRequiredType {
	One(0, "1 Check Digit"),
	Two(1, "2 Check Digit");

	private int code;
	private String name;
	CheckDigitRequiredType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Any code other than 0 yields Two; for example, valueOf(5) returns Two.
	 */
	public static CheckDigitRequiredType valueOf(int code)
	{
		for (CheckDigitRequiredType e: CheckDigitRequiredType.values())
			if (e.getCode() == code)	return e;

		return CheckDigitRequiredType.Two;
	}
}
