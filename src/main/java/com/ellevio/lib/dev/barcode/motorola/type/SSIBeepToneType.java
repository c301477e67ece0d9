/*
 * Maps the three beep tone choices to their one-byte codes and display labels, and maps a received
 * code back to a constant.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBeepToneType
{
	High(0, "High Frequency"),
	Medium(1, "Medium Frequency"),
	Low(2, "Low Frequency");


	private byte code;

	private String name;

	private SSIBeepToneType(int code, String name)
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

	public static SSIBeepToneType valueOf(byte code)
	{
		for (SSIBeepToneType n : SSIBeepToneType.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Any code other than 0, 1 or 2 yields Medium.
		return Medium;
	}
}
