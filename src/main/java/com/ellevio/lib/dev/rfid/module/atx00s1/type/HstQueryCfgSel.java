/*
 * Values of the two-bit query select field, each with its number.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.type;

/**
 * Which tags an inventory round queries, by their SL flag (Gen2 Query Sel field).
 */
public enum HstQueryCfgSel {
	All(0), All1(1), NotSL(2), SL(3);

	private final int value;

	private HstQueryCfgSel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static HstQueryCfgSel valueOf(int value) {
		for (HstQueryCfgSel item : values()) {
			if (item.value == value) {
				return item;
			}
		}
		// A number outside 0-3 maps to the first constant, All.
		return values()[0];
	}
}
