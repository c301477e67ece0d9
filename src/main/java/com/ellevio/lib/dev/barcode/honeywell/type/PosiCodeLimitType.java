/*
 * Maps three Posi Code limit settings to codes 0 to 2 with labels, converting codes to decimal
 * strings and back.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum PosiCodeLimitType {
	AB(0, "A and B On"),
	A(1, "A and B and Limited A On"),
	B(2, "A and B and Limited B On");

	// Enumeration Members
	private int code;
	private String name;
	PosiCodeLimitType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unknown codes return B at code 2, not AB at code 0.
	 */
	public static PosiCodeLimitType valueOf(int code)
	{
		for (PosiCodeLimitType e: PosiCodeLimitType.values())
			if (e.getCode() == code)	return e;

		return PosiCodeLimitType.B;
	}

}
