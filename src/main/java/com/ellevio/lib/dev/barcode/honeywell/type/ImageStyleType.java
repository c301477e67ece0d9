/*
 * Maps three imaging styles to codes 0 to 2 with labels and a decimal string form.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageStyleType {
	Decoding(0, "Decoding"),
	Photo(1, "Photo"),
	Manual(2, "Manual");
	private int code;
	private String name;
	ImageStyleType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Unknown codes return Photo, the constant for code 1, not Decoding at 0.
	 */
	public static ImageStyleType valueOf(int code)
	{
		for (ImageStyleType e: ImageStyleType.values())
			if (e.getCode() == code)	return e;

		return ImageStyleType.Photo;
	}

}
