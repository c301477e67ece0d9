/*
 * Writes and reads 16- and 32-bit integers little-endian at an offset in a byte array, with no
 * bounds checks beyond Java's own.
 */
package com.ellevio.lib.util;

/**
 * Integers to and from bytes in the RFID module's byte order, least significant byte first.
 */
public class BitConvert {

	public static void fromShort(short value, byte[] dst, int off) {
		dst[off] = (byte) value;
		dst[off + 1] = (byte) (value >> 8);
	}

	public static void fromInteger(int value, byte[] dst, int off) {
		dst[off] = (byte) value;
		dst[off + 1] = (byte) (value >> 8);
		dst[off + 2] = (byte) (value >> 16);
		dst[off + 3] = (byte) (value >> 24);
	}

	public static short toShort(byte[] src, int off) {
		// Each byte is masked with 0xFF before shifting, so sign extension cannot spill ones into
		// the upper bits; for example, bytes FF 7F give 0x7FFF.
		return (short) ((src[off] & 0xFF) | ((src[off + 1] & 0xFF) << 8));
	}

	public static int toInteger(byte[] src, int off) {
		return (src[off] & 0xFF) | ((src[off + 1] & 0xFF) << 8) | ((src[off + 2] & 0xFF) << 16)
				| ((src[off + 3] & 0xFF) << 24);
	}
}
