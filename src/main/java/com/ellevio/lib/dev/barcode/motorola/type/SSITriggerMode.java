/*
 * Maps trigger modes to their byte codes and labels; only codes 0, 2, 4, 7 and 8 are used.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSITriggerMode
{
	Level(0, "Level"),
	Pulse(2, "Pulse"),
	Continuous(4, "Continuous"),
	Blinking(7, "Blinking"),
	Host(8, "Host");


	private byte code;

	private String name;

	private SSITriggerMode(int code, String name)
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

	public static SSITriggerMode valueOf(byte code)
	{
		for (SSITriggerMode n : SSITriggerMode.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Any other code, such as 1 or 3, comes back as Level.
		return Level;
	}
}
