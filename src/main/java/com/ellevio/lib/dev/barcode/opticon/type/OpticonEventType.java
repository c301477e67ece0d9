/*
 * Event types of the Opticon scanner, each with a byte code and a display name.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

/**
 * Scanner events of the Opticon module. ProtocolOpticon reports none yet, so only Unknown is
 * defined.
 */
public enum OpticonEventType
{
	Unknown(0, "Unknown");

	private byte code;

	private String name;

	private OpticonEventType(int code, String name)
	{
		// Only the low eight bits of the code are kept, and the code has no getter.
		this.code = (byte)code;
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
