/*
 * Maps two power modes to codes 0 and 1; valueOf(int) scans the constants and falls back to Normal
 * for any other code, e.g. 5.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum PowerMode {
	Normal(0),
	StanBy(1);
	
	private final int mValue;
	
	private PowerMode(int value) {
		this.mValue = value;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public static PowerMode valueOf(int value) {
		for (PowerMode item : PowerMode.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		
		return PowerMode.Normal;
	}
}
