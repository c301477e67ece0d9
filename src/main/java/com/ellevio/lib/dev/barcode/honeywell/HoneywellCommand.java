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
	Menu(new char[] {}),

	/**
	 * 트리거 활성화
	 */
	TriggerActivate(new char[] {}),

	/**
	 * 트리거 비활성화
	 */
	TriggerDeactivate(new char[] {});

	private String prefix;

	HoneywellCommand(char[] prefix)
	{
		this.prefix = new String(prefix);
	}

	public String getPrefix() { return prefix; }
}
