/*
 * Pairs four UPC/EAN security levels with byte codes 0 to 3; toString returns each constant's
 * label, and valueOf(byte) scans values() in declaration order for a match.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum UpcEanSecurityLevel
{
	Level0(0, "UPC/EAN Security Level 1"),
	Level1(1, "UPC/EAN Security Level 2"),
	Level2(2, "UPC/EAN Security Level 3"),
	Level3(3, "UPC/EAN Security Level 4");



    private byte code;

	private String name;

	private UpcEanSecurityLevel(int code, String name)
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

	public static UpcEanSecurityLevel valueOf(byte code)
	{
		for (UpcEanSecurityLevel n : UpcEanSecurityLevel.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Any code outside 0 to 3 returns Level0.
		return Level0;
	}
}
