/*
 * Maps scan angle widths to their byte codes 5, 6 and 7 and to labels, and maps a code back to its
 * width.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIScanAngleType
{
	Narrow(5, "Narrow Angle"),
	Medium(6, "Medium Angle"),
	Wide(7, "Wide Angle");


	private byte code;

	private String name;

	private SSIScanAngleType(int code, String name)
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

	public static SSIScanAngleType valueOf(byte code)
	{
		for (SSIScanAngleType n : SSIScanAngleType.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// A code below 5 or above 7 returns Medium.
		return Medium;
	}
}
