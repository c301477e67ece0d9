/*
 * Decodes one inventory report. RSSI and phase come from fixed offsets, and the tag bytes after
 * them, minus trailing padding, are kept as upper-case hex.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

/**
 * 18K6C inventory packet (0x0005), one singulated tag. Flags bits 6-7: number of padding bytes at
 * the end of the body. Body: millisecond counter (4 bytes), RSSI in tenths of a dB (2 bytes,
 * signed), phase in steps of 2.8125 degrees (2 bytes), then the tag's PC and EPC.
 */
public class RfidPacketInventory {

	private static final int DATA_OFFSET = 8;

	private final int rssi;
	private final int phase;
	private final String data;

	public RfidPacketInventory(byte flags, byte[] body) {
		// The top two flag bits count trailing padding bytes. Masking with 0x03 removes sign
		// extension, so flags 0xC0 give 3 rather than a negative count.
		int padding = (flags >> 6) & 0x03;
		this.rssi = BitConvert.toShort(body, 4);
		// Masking to 0xFFFF keeps phase unsigned, 0 to 65535, while RSSI stays signed so negative
		// tenths of a dB survive.
		this.phase = BitConvert.toShort(body, 6) & 0xFFFF;
		// For a 20-byte body with padding 2, the tag copy is 20 - 8 - 2 = 10 bytes, starting at
		// offset 8.
		byte[] tag = new byte[body.length - DATA_OFFSET - padding];
		System.arraycopy(body, DATA_OFFSET, tag, 0, tag.length);
		this.data = HexUtil.toHexString(tag, tag.length);
	}

	/** Hex of the PC word and the EPC. */
	public String getData() {
		return data;
	}

	public int getRssi() {
		return rssi;
	}

	public int getPhase() {
		return phase;
	}

	@Override
	public String toString() {
		return String.format("[%s], %d, %d", data, rssi, phase);
	}
}
