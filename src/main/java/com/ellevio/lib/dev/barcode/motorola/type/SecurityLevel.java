/*
 * Four security levels, codes 0 to 3, each with a label; valueOf(byte) maps a code back to its
 * level.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SecurityLevel
{
	SecurityLevel0(0, "Security Level 0"),
	SecurityLevel1(1, "Security Level 1"),
	SecurityLevel2(2, "Security Level 2"),
	SecurityLevel3(3, "Security Level 3");


	private byte code;

	private String name;

	private SecurityLevel(int code, String name)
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

	public static SecurityLevel valueOf(byte code)
	{
		for (SecurityLevel n : SecurityLevel.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// An unmatched code returns SecurityLevel1, not the level with code 0.
		return SecurityLevel1;
	}

}
