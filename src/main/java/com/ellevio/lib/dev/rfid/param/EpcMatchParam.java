/*
 * Immutable EPC filter whose settings getValue() packs into one configuration word; offset, length
 * and data also stay readable one by one.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.MaskMatchingType;

/**
 * EPC a tag access is limited to: the bits of the EPC from the bit offset, for the bit length,
 * given as hex. getValue() is the MAC's HST_INV_EPC_MATCH_CFG word: bit 0 enable, bit 1 non-match,
 * bits 2-10 length, bits 11-19 offset (in bits).
 */
public class EpcMatchParam {

	private final MaskMatchingType type;
	private final int offset;
	private final int length;
	private final String data;

	public EpcMatchParam(MaskMatchingType type, int offset, int length, String data) {
		this.type = type;
		this.offset = offset;
		this.length = length;
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getValue() {
		// Bit 0 is always set, and offset and length keep nine bits each. Example: a type other
		// than NonMatch with offset 32 and length 96 gives 0x01 | (96 << 2) | (32 << 11) =
		// 0x10181.
		return 0x01
				| ((type == MaskMatchingType.NonMatch ? 1 : 0) << 1)
				| ((length & 0x1FF) << 2)
				| ((offset & 0x1FF) << 11);
	}

	@Override
	public String toString() {
		return String.format("%s, %d, %d, [%s]", type, offset, length, data);
	}
}
