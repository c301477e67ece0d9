/*
 * Names the event codes this package recognises and gives each a label; valueOf(byte) maps a
 * received code to its constant.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum SSIEventType
{
	Unknown(0, "Unknown"),
	NonParameterDecode(1, "Non Parameter Decode"),
	SystemPowerUp(3, "System Power Up"),
	ParameterEntryError (7, "Parameter Entry Error"),
	ParameterStored (8, "Parameter Stored"),
	ParameterDefaults(10, "Defaults Set"),
	ParameterNumExpected(15, "Number Expected");

	private byte code;

	private String name;

	private SSIEventType(int code, String name)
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

	public static SSIEventType valueOf(byte code)
	{
		for (SSIEventType n : SSIEventType.values())
		{
			if (n.getCode() == code)
			{
				return n;
			}
		}

		// Codes are sparse (0, 1, 3, 7, 8, 10, 15), so a code in a gap, such as 2 or 9, lands here
		// as Unknown.
		return Unknown;
	}
}
