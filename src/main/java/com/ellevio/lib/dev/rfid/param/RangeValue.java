/*
 * Immutable minimum and maximum pair; toString() prints them as "min - max".
 */
package com.ellevio.lib.dev.rfid.param;

/**
 * An integer range, such as the transmit power range in tenths of a dBm.
 */
public class RangeValue {

	private final int min;
	private final int max;

	public RangeValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	@Override
	public String toString() {
		return min + " - " + max;
	}
}
