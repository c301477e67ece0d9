/*
 * Holds the raw register word with accessors for its bit fields. Each setter clears its field and
 * ORs in the new bits, so the rest of the word stays as it was.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/**
 * HST_INV_CFG (0x0901): bits 0-5 inventory algorithm, bits 6-13 match repeat (0 = until stopped),
 * bit 14 run the selects (selection masks) before each inventory.
 */
public class HstInvCfgParam {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getAlgorithm() {
		return value & 0x3F;
	}

	public void setMatchRep(int matchRep) {
		// matchRep is cut to eight bits, so 256 writes 0; e.g. 3 puts 0xC0 into the word.
		value = (value & ~(0xFF << 6)) | ((matchRep & 0xFF) << 6);
	}

	public boolean isAutoSel() {
		return ((value >> 14) & 0x01) != 0;
	}

	public void setAutoSel(boolean autoSel) {
		// Bit 14 is the 0x4000 bit of the word.
		value = (value & ~(0x01 << 14)) | ((autoSel ? 1 : 0) << 14);
	}

	@Override
	public String toString() {
		// Match repeat is read inline from bits 6-13 because it has no getter.
		return String.format("Algorithm: %d, Match Repeat: %d, Auto Select: %s", getAlgorithm(), (value >> 6) & 0xFF, isAutoSel());
	}
}
