/*
 * Renders bytes as space-separated upper-case hex pairs for the logs, and gives an empty string
 * for null or empty input.
 */
package com.ellevio.lib.util;

/**
 * Hex text of byte buffers for the logs: upper-case byte pairs separated by spaces.
 */
public class HexDump {

	public static String dump(byte[] data) {
		if (data == null) return "";
		return dump(data, 0, data.length);
	}

	public static String dump(byte[] data, int off, int len) {
		if (data == null || len <= 0) return "";
		StringBuilder sb = new StringBuilder(len * 3);
		// The range is clipped to the array, so an off+len past the end prints only the bytes that
		// exist; 4 bytes with off 2 and len 5 print two pairs.
		int end = Math.min(data.length, off + len);
		for (int i = Math.max(0, off); i < end; i++) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
