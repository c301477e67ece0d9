/*
 * Pairs the three check character handling choices with codes 0 to 2 and labels, and converts
 * codes both ways.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum CheckCharType {
	NoCheck(0, "No Checked"),
	ValidateNoTransmit(1, "Validate, But Don't Transmit"),
	validateTransmit(2, "Validate, and Transmit");

	private int code;
	private String name;
	CheckCharType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unmatched codes give NoCheck, so valueOf(-1) returns NoCheck just as valueOf(0) does.
	 */
	public static CheckCharType valueOf(int code)
	{
		for (CheckCharType e: CheckCharType.values())
			if (e.getCode() == code)	return e;

		return CheckCharType.NoCheck;
	}
}
