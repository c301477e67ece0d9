/*
 * Pairs each beep volume with its one-byte code and label; valueOf(byte) finds a code by scanning
 * values() in declaration order.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIBeepVolumeType
{
	High(0, "High"),
	Medium(1, "Medium"),
	Low(2, "Low");


	private byte code;

	private String name;

	private SSIBeepVolumeType(int code, String name)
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

	public static SSIBeepVolumeType valueOf(byte code)
	{
		for (SSIBeepVolumeType n : SSIBeepVolumeType.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// An unmatched code, such as 3, falls back to Medium.
		return Medium;
	}
}
