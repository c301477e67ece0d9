/*
 * Decodes a tag-access result: which access ran, the tag's and the MAC's error codes, how many
 * words were written, and the words read as hex. The fields come from fixed offsets, and
 * everything past offset 12, minus the padding, is read data.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

/**
 * 18K6C tag-access packet (0x0006), the result of an access to the tag singulated just before.
 * Flags bits 6-7: number of padding bytes at the end of the body. Body: millisecond counter (4
 * bytes), access command (1 byte), tag backscatter error (1 byte), MAC access error (2 bytes),
 * words written (2 bytes), reserved (2 bytes), then the words read.
 */
public class RfidPacketTagAccess {

	private static final int DATA_OFFSET = 12;

	private final AccessCommand accessCommand;
	private final int backscatterErrorCode;
	private final int macAccessErrorCode;
	private final int writeWordCount;
	private final String data;

	public RfidPacketTagAccess(byte flags, byte[] body) {
		// Padding comes from flag bits 6-7, masked so that a set sign bit cannot yield a negative
		// count; flags 0x80 give 2.
		int padding = (flags >> 6) & 0x03;
		this.accessCommand = AccessCommand.valueOf(body[4]);
		// Error bytes and counts are masked to their unsigned ranges: 0-255 for the backscatter
		// byte and 0-65535 for the 16-bit fields.
		this.backscatterErrorCode = body[5] & 0xFF;
		this.macAccessErrorCode = BitConvert.toShort(body, 6) & 0xFFFF;
		this.writeWordCount = BitConvert.toShort(body, 8) & 0xFFFF;
		// Clamped at zero, so a body with no read words, such as exactly 12 bytes with no padding,
		// gives an empty string. For example, 18 bytes with padding 2 leaves 4 bytes, which is two
		// words.
		int length = Math.max(0, body.length - DATA_OFFSET - padding);
		byte[] read = new byte[length];
		System.arraycopy(body, DATA_OFFSET, read, 0, length);
		this.data = HexUtil.toHexString(read, length);
	}

	public AccessCommand getAccessCommand() {
		return accessCommand;
	}

	public int getWriteWordCount() {
		return writeWordCount;
	}

	public int getBackscatterErrorCode() {
		return backscatterErrorCode;
	}

	public int getMacAccessErrorCode() {
		return macAccessErrorCode;
	}

	/** Hex of the words read. */
	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return String.format("%s, tag error 0x%02X, MAC error 0x%04X, %d written, [%s]", accessCommand,
				backscatterErrorCode, macAccessErrorCode, writeWordCount, data);
	}
}
