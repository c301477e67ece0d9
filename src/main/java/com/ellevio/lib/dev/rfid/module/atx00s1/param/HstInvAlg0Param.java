/*
 * Wraps the raw 32-bit register value without decoding any fields. toString() prints eight hex
 * digits, e.g. 0x00000001.
 */
package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/**
 * HST_INV_ALG_PARM_0 (0x0903), parameters of the inventory algorithm, kept as the module holds
 * them.
 */
public class HstInvAlg0Param {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.format("0x%08X", value);
	}
}
