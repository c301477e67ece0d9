/*
 * Small string helpers for logging and defaults, where a null text gives an empty or default
 * result rather than an exception.
 */
package com.ellevio.lib.util;

/**
 * String helpers of the device library.
 */
public class StringUtil {

	/**
	 * Printable form of a string for the logs: control characters are shown as <XX> in hex.
	 */
	public static String dump(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters below 0x20 and DEL are escaped, so a CR LF ending prints as <0D><0A>.
			if (c < 0x20 || c == 0x7F) {
				sb.append(String.format("<%02X>", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static String toString(String text, String dflt) {
		return text == null ? dflt : text;
	}

	/**
	 * Pads the text on the right with the character up to the total length; longer text is kept.
	 */
	public static String padRight(String text, int totalLen, char pad) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		// A totalLen not above the current length appends nothing, so padRight("abc", 2, ' ')
		// returns "abc".
		while (sb.length() < totalLen) {
			sb.append(pad);
		}
		return sb.toString();
	}

	public static String getBoolArray(boolean[] values) {
		// Arrays.toString gives "null" for a null array and "[]" for an empty one.
		return java.util.Arrays.toString(values);
	}

	public static String getIntArray(int[] values) {
		return java.util.Arrays.toString(values);
	}
}
