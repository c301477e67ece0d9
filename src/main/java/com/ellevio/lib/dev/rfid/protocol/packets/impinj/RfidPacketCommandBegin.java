/*
 * Decodes a command-begin body into the MAC command it starts and the millisecond counter. Both
 * are read as little-endian 32-bit values through BitConvert, so the body needs at least 8 bytes.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.util.BitConvert;

/**
 * Command-begin packet (0x0000). Body: command (4 bytes), millisecond counter (4 bytes).
 */
public class RfidPacketCommandBegin {

	private final byte flags;
	private final MacCommand command;
	private final int time;

	public RfidPacketCommandBegin(byte flags, byte[] body) {
		this.flags = flags;
		this.command = MacCommand.valueOf(BitConvert.toInteger(body, 0));
		this.time = BitConvert.toInteger(body, 4);
	}

	public MacCommand getCommand() {
		return command;
	}

	@Override
	public String toString() {
		return String.format("%s, %d, 0x%02X", command, time, flags);
	}
}
