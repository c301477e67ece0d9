/*
 * Checks a MAC packet header and returns the body size, or a negative code when the header is
 * rejected.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.util.BitConvert;

/**
 * Checks the 8-byte common header of a MAC host packet: packet version (byte 0), flags (byte 1),
 * packet type (bytes 2-3), body length in 32-bit words (bytes 4-5), reserved (bytes 6-7).
 */
public class PacketChecker {

	private static final int MAX_BODY_WORDS = 256;

	public PacketChecker() {
	}

	/**
	 * @return the body length in 32-bit words, -1 for an unknown packet version, -2 for a length
	 *         beyond any packet the MAC sends
	 */
	public short checkHeader(byte[] header) {
		// Read unsigned; only versions 1 and 2 pass.
		int version = header[0] & 0xFF;
		if (version != 1 && version != 2) {
			return -1;
		}
		// Read as an unsigned 16-bit number, so a raw 0xFFFF is 65535 and fails the limit instead
		// of turning negative. A body of exactly 256 words (1024 bytes) still passes.
		int length = BitConvert.toShort(header, 4) & 0xFFFF;
		if (length > MAX_BODY_WORDS) {
			return -2;
		}
		return (short) length;
	}
}
