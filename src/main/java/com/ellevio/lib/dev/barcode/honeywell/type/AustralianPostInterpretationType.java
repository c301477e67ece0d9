/*
 * Pairs each Australian Post interpretation setting with a code from 0 to 3 and a readable label;
 * getValue gives the code as a decimal string and valueOf turns a code back into a constant.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum AustralianPostInterpretationType {
	BarOutput(0, "Bar Output"),
	NumericNTable(1, "Numeric N Table"),
	AlphanumericCTable(2, "Alphanumeric C Table"),
	CombinationNandCTables(3, "Combination N and C Tables");
	private int code;
	private String name;
	AustralianPostInterpretationType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int getCode() { return this.code; }
	public String getValue() { return "" + code; }
	public String toString() { return name;	}

	/**
	 * Any code outside 0 to 3 maps to BarOutput.
	 */
	public static AustralianPostInterpretationType valueOf(int code)
	{
		for (AustralianPostInterpretationType e: AustralianPostInterpretationType.values())
			if (e.getCode() == code) return e;

		return AustralianPostInterpretationType.BarOutput;
	}

}
