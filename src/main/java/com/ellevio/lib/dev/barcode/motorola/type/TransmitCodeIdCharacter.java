/*
 * Gives the three code ID character options their byte codes and labels, and maps a received code
 * back to one of them.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum TransmitCodeIdCharacter
{
	None(0, "None"),
	AimCodeIdCharacter(1, "Aim Code ID Character"),
	SymbolCodeIdCharacter(2, "Symbol Code ID Character");


    private byte code;

	private String name;

	private TransmitCodeIdCharacter(int code, String name)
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

	public static TransmitCodeIdCharacter valueOf(byte code)
	{
		for (TransmitCodeIdCharacter n : TransmitCodeIdCharacter.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Codes other than 0, 1 or 2 map to None.
		return None;
	}
}
