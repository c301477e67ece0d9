/*
 * Holds the three inverse-reading settings, each with the byte code it is sent as and a label
 * returned by toString.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIInverseType
{
	Regular(0, "Regular"),
	InverseOnly(1, "Inverse Only"),
	InverseAutodetect(2, "Inverse Autodetect");


	private byte code;

	private String name;

	private SSIInverseType(int code, String name)
	{
		this.code = (byte)code;
		this.name = name;
	}

	public byte getCode()
	{
		return code;
	}

	public String toString()
	{
		return name;
	}

	public static SSIInverseType valueOf(byte code)
	{
		for (SSIInverseType n : SSIInverseType.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Codes outside 0 to 2 map to Regular, the constant with code 0.
		return Regular;
	}
}
