/*
 * Holds an integer range read from text; parse() is the only way to build one.
 */
package com.ellevio.lib.dev.barcode.type;

/**
 * Integer range given in a module's range reply, written "min-max" (a single number is a range of
 * one value).
 */
public class RangeIntValue {

	private int min;
	private int max;

	private RangeIntValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Parses "min-max"; text that holds no number throws NumberFormatException.
	 */
	public static RangeIntValue parse(String text) {
		String value = text.trim();
		// The search for '-' starts at index 1, so a leading minus sign belongs to the first
		// number: "-5" gives -5 to -5, and "-5-10" gives -5 to 10.
		int split = value.indexOf('-', 1);
		if (split < 0) {
			int single = Integer.parseInt(value);
			return new RangeIntValue(single, single);
		}
		return new RangeIntValue(Integer.parseInt(value.substring(0, split).trim()),
				Integer.parseInt(value.substring(split + 1).trim()));
	}

	@Override
	public String toString() {
		// Prints the dash form even for a single value, e.g. "7" prints as "7-7".
		return min + "-" + max;
	}
}
