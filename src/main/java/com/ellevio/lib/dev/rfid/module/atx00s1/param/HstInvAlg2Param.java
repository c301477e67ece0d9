/*
 * Holds the raw register word and reads or writes only its lowest bit; the other bits keep
 * whatever setValue gave them.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/**
 * HST_INV_ALG_PARM_2 (0x0905): bit 0 flips the query target between A and B after each round.
 */
public class HstInvAlg2Param {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getFlipAB() {
		return value & 0x01;
	}

	public void setFlipAb(int flip) {
		// Only the low bit of flip is used, e.g. 3 sets the bit and 2 clears it.
		value = (value & ~0x01) | (flip & 0x01);
	}

	@Override
	public String toString() {
		return String.format("Flip A/B: %d", getFlipAB());
	}
}
