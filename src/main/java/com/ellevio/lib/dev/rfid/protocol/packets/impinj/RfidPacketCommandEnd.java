/*
 * Decodes a command-end body into its millisecond counter and the command's status, both
 * little-endian 32-bit values. PacketQueue.pushPacket(int) builds bodies in this same layout, so a
 * status it queues is read back at offset 4.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.util.BitConvert;

/**
 * Command-end packet (0x0001). Body: millisecond counter (4 bytes), status (4 bytes, 0 = success).
 */
public class RfidPacketCommandEnd {

	private final int time;
	private final int status;

	public RfidPacketCommandEnd(byte[] body) {
		this.time = BitConvert.toInteger(body, 0);
		this.status = BitConvert.toInteger(body, 4);
	}

	public int getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return String.format("%d, 0x%08X", time, status);
	}
}
