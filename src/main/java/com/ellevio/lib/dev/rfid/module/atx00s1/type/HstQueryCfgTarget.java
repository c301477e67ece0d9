/*
 * Values of the one-bit query target field, each with its number.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

/**
 * Inventoried flag value an inventory round queries (Gen2 Query Target field).
 */
public enum HstQueryCfgTarget {
	A(0), B(1);

	private final int value;

	private HstQueryCfgTarget(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HstQueryCfgTarget valueOf(int value) {
		for (HstQueryCfgTarget item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// Any number other than 0 or 1 maps to A.
		return values()[0];
	}
}
