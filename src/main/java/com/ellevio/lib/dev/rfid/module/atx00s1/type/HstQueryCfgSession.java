/*
 * Values of the two-bit query session field, each with its number.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

/**
 * Session of an inventory round (Gen2 Query Session field).
 */
public enum HstQueryCfgSession {
	S0(0), S1(1), S2(2), S3(3);

	private final int value;

	private HstQueryCfgSession(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HstQueryCfgSession valueOf(int value) {
		for (HstQueryCfgSession item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// A number outside 0-3 maps to the first constant, S0.
		return values()[0];
	}
}
