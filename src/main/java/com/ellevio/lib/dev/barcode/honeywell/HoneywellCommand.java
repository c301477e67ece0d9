/*
 * Holds scanner command prefixes as strings, each made of a 0x16 byte, one letter and a carriage
 * return (0x0D).
 */
package com.ellevio.lib.dev.barcode.honeywell;

/**
 * 허니웰 명령 타입
 *
 */
public enum HoneywellCommand
{
	/**
	 * 메뉴
	 */
	Menu(new char[] { 0x16, 'M', 0x0D }),

	/**
	 * 트리거 활성화
	 */
	TriggerActivate(new char[] { 0x16, 'T', 0x0D }),

	/**
	 * 트리거 비활성화
	 */
	TriggerDeactivate(new char[] { 0x16, 'U', 0x0D });

	private String prefix;

	HoneywellCommand(char[] prefix)
	{
		// The char array is turned into a string once here, so getPrefix hands back the same
		// string on every call.
		this.prefix = new String(prefix);
	}

	public String getPrefix() { return prefix; }
}
