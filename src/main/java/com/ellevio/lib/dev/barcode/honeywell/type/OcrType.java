/*
 * Maps six OCR font settings to codes 0 to 5 with labels, and looks a setting up from its code.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum OcrType {
	OffAll(0, "All OCR Off"),
	OcrA(1, "OCR-A"),
	OcrB(2, "OCR-B"),
	USCurrency(3, "U.S. Currency"),
	MicrE13B(4, "MICR E-13B"),
	SemiFont(5, "SEMI Font");

	private int code;
	private String name;
	OcrType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Codes outside 0 to 5 return OffAll, the same as code 0.
	 */
	public static OcrType valueOf(int code)
	{
		for (OcrType e: OcrType.values())
			if (e.getCode() == code) return e;

		return OcrType.OffAll;
	}

}
