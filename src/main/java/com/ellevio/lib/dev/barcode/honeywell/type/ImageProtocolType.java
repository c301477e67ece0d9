/*
 * Maps image transfer protocol settings to codes 0, 2, 3 and 4 with labels, and resolves codes
 * back to constants.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ImageProtocolType {
	None(0, "None (RAW)"),
	USE(2, "None (Default USE)"),
	HModem(3, "HModem"),
	HModemCOmpressed(4, "HModem Compressed");

	private int code;
	private String name;
	ImageProtocolType(int code, String name)
	{
		this.code = code;
		this.name = name;
	}
	public int    getCode()   { return this.code; }
	public String getValue()  { return "" + code; }
	public String toString()  { return name;      }

	/**
	 * Code 1 has no constant and, like any other unknown code, yields None.
	 */
	public static ImageProtocolType valueOf(int code)
	{
		for (ImageProtocolType e: ImageProtocolType.values())
			if (e.getCode() == code)	return e;

		return ImageProtocolType.None;
	}

}
