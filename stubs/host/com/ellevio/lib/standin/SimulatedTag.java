/*
 * Stand-in for a Gen2 UHF tag in the field of the simulated RFID module: its memory banks
 * (reserved with kill and access passwords, EPC with CRC and PC, TID, user), the lock state of
 * each part, the SL flag a select sets, and whether it has been killed.
 */
package com.ellevio.lib.standin;

public final class SimulatedTag {

	/** Lock areas in the order of the Gen2 lock payload, from the highest pair of bits. */
	static final int KILL_PWD = 0, ACCESS_PWD = 1, EPC = 2, TID = 3, USER = 4;

	final byte[][] banks = new byte[4][];
	final boolean[] locked = new boolean[5];
	final boolean[] permalocked = new boolean[5];
	final int rssi;
	boolean sl;
	boolean killed;

	/**
	 * @param epc EPC in hex (whole words); the PC word gives its length
	 * @param tid TID bank in hex
	 * @param user user bank in hex
	 * @param killPassword kill password, 8 hex digits
	 * @param accessPassword access password, 8 hex digits
	 * @param rssi signal strength in tenths of a dB
	 */
	public SimulatedTag(String epc, String tid, String user, String killPassword, String accessPassword, int rssi) {
		banks[0] = hex(killPassword + accessPassword);
		byte[] epcBytes = hex(epc);
		int pc = (epcBytes.length / 2) << 11;
		// Bytes 0 and 1 stay zero here, unlike a Gen2 tag, which keeps the CRC-16 of its PC and
		// EPC in that first word of the EPC bank.
		banks[1] = new byte[4 + epcBytes.length];
		banks[1][2] = (byte) (pc >> 8);
		banks[1][3] = (byte) pc;
		System.arraycopy(epcBytes, 0, banks[1], 4, epcBytes.length);
		banks[2] = hex(tid);
		banks[3] = hex(user);
		this.rssi = rssi;
	}

	/** PC and EPC (the EPC bank from word 1), as the tag backscatters them in an inventory. */
	byte[] pcEpc() {
		int words = ((banks[1][2] & 0xFF) >> 3);
		byte[] data = new byte[2 + words * 2];
		System.arraycopy(banks[1], 2, data, 0, data.length);
		return data;
	}

	int accessPassword() {
		return word32(banks[0], 4);
	}

	int killPassword() {
		return word32(banks[0], 0);
	}

	public synchronized boolean isKilled() {
		return killed;
	}

	private static int word32(byte[] data, int off) {
		return ((data[off] & 0xFF) << 24) | ((data[off + 1] & 0xFF) << 16) | ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
	}

	private static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
