/*
 * Holds packets read from the MAC in arrival order until a parser takes them. Every method locks
 * the queue, so one thread can push while another pops. pushPacket(short, ...) wraps raw packets.
 * pushPacket(int) builds a command-end packet carrying a status, so a waiting parser still sees
 * the command finish.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.impinj;

import com.ellevio.lib.dev.rfid.protocol.type.HostPacketType;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.LinkedList;

/**
 * Packets received from the MAC, waiting to be parsed (first in, first out, thread-safe).
 */
public class PacketQueue {

	private final LinkedList<PacketData> queue = new LinkedList<PacketData>();

	public synchronized int size() {
		return queue.size();
	}

	public synchronized void clear() {
		queue.clear();
	}

	public synchronized void pushPacket(short type, byte flags, byte[] body) {
		// The 16-bit type code is mapped to HostPacketType before queueing, so consumers switch on
		// the enum rather than on the raw number.
		queue.add(new PacketData(HostPacketType.valueOf(type), flags, body));
	}

	/**
	 * Queues a command-end packet with the given status, for a command the receiver gave up on.
	 */
	public synchronized void pushPacket(int code) {
		// Laid out like a real command-end body as RfidPacketCommandEnd reads it: bytes 0-3 are
		// the millisecond counter, left zero, and bytes 4-7 hold the status, so code 5 becomes 05
		// 00 00 00 at offset 4.
		byte[] body = new byte[8];
		BitConvert.fromInteger(code, body, 4);
		queue.add(new PacketData(HostPacketType.RFID_PACKET_TYPE_COMMAND_END, (byte) 0, body));
	}

	public synchronized PacketData popPacket() {
		// poll returns null when the queue is empty, so callers must check before using the
		// packet.
		return queue.poll();
	}

	public static class PacketData {

		private final HostPacketType type;
		private final byte flags;
		private final byte[] data;

		PacketData(HostPacketType type, byte flags, byte[] data) {
			this.type = type;
			this.flags = flags;
			this.data = data;
		}

		public HostPacketType getType() {
			return type;
		}

		public byte getFlags() {
			return flags;
		}

		public byte[] getData() {
			return data;
		}

		@Override
		public String toString() {
			// A null body prints as empty brackets instead of failing the format.
			return String.format("%s, 0x%02X, [%s]", type, flags, data == null ? "" : HexUtil.dump(data));
		}
	}
}
