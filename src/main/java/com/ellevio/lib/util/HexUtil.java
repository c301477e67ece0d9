/*
 * Converts between hex text and ints, shorts or bytes, and passes dumps on to HexDump.
 */
package com.ellevio.lib.util;

/**
 * Hex text helpers of the device library. Parse errors throw (NumberFormatException or
 * StringIndexOutOfBoundsException).
 */
public class HexUtil {

	/**
	 * Up to eight hex characters as an int, e.g. a 32-bit tag password.
	 */
	public static int toInteger(String hex) {
		// Parsed as a long, then cut to 32 bits, so "FFFFFFFF" becomes -1 instead of overflowing
		// parseInt.
		return (int) Long.parseLong(hex, 16);
	}

	/**
	 * The 16-bit word whose four hex characters start at byte offset byteOffset (character
	 * position byteOffset * 2).
	 */
	public static short toShort(String hex, int byteOffset) {
		int start = byteOffset * 2;
		// Reads four characters, so byteOffset counts bytes: offset 2 reads characters 4-7. The
		// cast turns "FFFF" into -1.
		return (short) Integer.parseInt(hex.substring(start, start + 4), 16);
	}

	public static byte[] toBytes(String hex) {
		// Each byte needs two characters, so an odd length is rejected before any parsing.
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("Odd hex length: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * Upper-case hex of the first len bytes, without separators.
	 */
	public static String toHexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		// Stops at whichever is smaller, len or the array length, so an oversized len cannot run
		// past the data.
		for (int i = 0; i < len && i < data.length; i++) {
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String dump(byte[] data) {
		return HexDump.dump(data);
	}

	public static String dump(byte[] data, int off, int len) {
		return HexDump.dump(data, off, len);
	}
}
