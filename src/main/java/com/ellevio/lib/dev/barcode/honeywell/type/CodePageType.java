/*
 * Associates code page selections with numeric codes, 1 to 3 for the base pages and 81 to 90 for
 * the national variants, and converts between codes, decimal strings and labels.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum CodePageType {
	CP_ISO646(1, "CP ISO646"),
	ISO2022(2, "ISO 2022"),
	CP_Binary(3, "CP Binary"),
	ISO2022_25_Fra(81, "ISO 2022 25 Fra"),
	ISO2022_11_Swe(82, "ISO 2022 11 Swe"),
	ISO2022_69_Fra(83, "ISO 2022 69 Fra"),
	ISO2022_11_Ger(84, "ISO 2022 11 Ger"),
	ISO2022_11_Ita(85, "ISO 2022 11 Ita"),
	ISO2022_11_Swi(86, "ISO 2022 11 Swi"),
	ISO2022_11_UK(87, "ISO 2022 11 UK"),
	ISO2022_11_Dan(88, "ISO 2022 11 Dan"),
	ISO2022_11_Nor(89, "ISO 2022 11 Nor"),
	ISO2022_11_Spa(90, "ISO 2022 11 Spa");

	private int code;
	private String name;
	CodePageType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Lookup is a linear scan over the constants; codes with no constant, such as 4 or 91, fall
	 * back to ISO2022.
	 */
	public static CodePageType valueOf(int code)
	{
		for (CodePageType e: CodePageType.values())
			if (e.getCode() == code)	return e;

		return CodePageType.ISO2022;
	}

}
