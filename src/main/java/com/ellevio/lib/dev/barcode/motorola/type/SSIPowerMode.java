/*
 * Two power modes, each tied to a one-byte code and a label shown by toString.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIPowerMode
{
	Continuous(0, "Continuos Power"),
	Low(1, "Low Power");


	private byte code;

	private String name;

	private SSIPowerMode(int code, String name)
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

	public static SSIPowerMode valueOf(byte code)
	{
		for (SSIPowerMode n : SSIPowerMode.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Only 1 selects Low; every other byte, not just 0, yields Continuous.
		return Continuous;
	}
}
