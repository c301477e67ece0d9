/*
 * Decodes the reply to an OEM configuration read: the address that was read and the 32-bit value
 * stored there. Each is taken little-endian from the body's first and second four bytes, and
 * toString prints both as eight-digit hex.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.util.BitConvert;

/**
 * OEM configuration read packet (0x3007). Body: address (4 bytes), value (4 bytes).
 */
public class RfidPacketOemCfgRead {

	private final int address;
	private final int value;

	public RfidPacketOemCfgRead(byte[] body) {
		this.address = BitConvert.toInteger(body, 0);
		this.value = BitConvert.toInteger(body, 4);
	}

	public int getAddress() {
		return address;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.format("0x%08X, 0x%08X", address, value);
	}
}
