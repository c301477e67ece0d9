/*
 * Maps four encoding choices to byte codes 0 to 3 with labels; it offers no string form of the
 * code, only the byte from getCode.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum EncodingType {
	Autodiscriminate(0, "Autodiscriminate"),
	RawFormat(1, "Raw Format"),
	AlphanumericEncoding(2, "Alphanumeric Encoding"),
	NumericEncoding(3, "Numeric Encoding");

	private byte code;
	private String name;

	EncodingType(int code, String name)
	{
		this.code = (byte)code;
		this.name = name;
	}

	public byte getCode()    {	return this.code;	}
	public String toString()
	{
		return name;
	}

	/**
	 * Unmatched bytes return Autodiscriminate.
	 */
	public static EncodingType valueOf(byte code)
	{
		for (EncodingType e: EncodingType.values())
			if (e.getCode() == code)	return e;

		return EncodingType.Autodiscriminate;
	}
}
