/*
 * Maps each response name to a one-byte code; the int given to the constructor is narrowed to a
 * byte.
 */
package com.ellevio.lib.dev.barcode.honeywell;

/**
 * 허니웰 응답 문자
 *
 */
public enum HoneywellResponse
{
	ACK(0x06),
	ENQ(0x05),
	NAK(0x15);

	private byte code;

	HoneywellResponse(int code)
	{
		this.code = (byte)code;
	}

	public byte getCode()
	{
		return code;
	}
}
