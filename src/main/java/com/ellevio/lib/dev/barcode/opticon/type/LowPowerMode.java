/*
 * Names the three low-power settings with their three-byte commands and labels; valueOf(byte[])
 * turns received bytes back into a setting.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon 저전력 모드 설정
 *
 */
public enum LowPowerMode {
	DisableLowPowerMode			("XSC".getBytes(), "Disable low power mode"),
	EnableSleepMode				("EB8".getBytes(), "Enable sleep mode"),
	EnablePowerOffMode			("EB9".getBytes(), "Enable power off mode");
	
	private byte[] bytes;
	private String name;
	
	private LowPowerMode(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public byte[] toBytes() {
		return bytes;
	}
	
	/**
	 * A two-byte or otherwise unmatched array never equals a three-byte command, so it resolves to
	 * DisableLowPowerMode.
	 */
	public static LowPowerMode valueOf(byte[] bytes) {
		for (LowPowerMode item : LowPowerMode.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return DisableLowPowerMode;
	}
}
