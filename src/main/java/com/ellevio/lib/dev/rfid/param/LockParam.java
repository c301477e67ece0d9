/*
 * Packs the lock settings of five memory areas into one word; each LockType supplies its two
 * action bits and its two mask bits.
 */
package com.ellevio.lib.dev.rfid.param;

import com.ellevio.lib.dev.rfid.type.LockType;

/**
 * The Gen2 lock payload of one tag: for the kill password, access password, EPC, TID and user
 * memory, two mask bits and two action bits each. getValue() is the MAC's HST_TAGACC_LOCKCFG word:
 * action bits 0-9, mask bits 10-19, kill password in the highest pair.
 */
public class LockParam {

	private final LockType kill;
	private final LockType access;
	private final LockType epc;
	private final LockType tid;
	private final LockType user;

	public LockParam(LockType kill, LockType access, LockType epc, LockType tid, LockType user) {
		this.kill = kill;
		this.access = access;
		this.epc = epc;
		this.tid = tid;
		this.user = user;
	}

	public int getValue() {
		// Two bits per area, from high to low: kill at bits 8-9, then access, EPC, TID, and user
		// at bits 0-1.
		int action = (kill.getAction() << 8) | (access.getAction() << 6) | (epc.getAction() << 4)
				| (tid.getAction() << 2) | user.getAction();
		int mask = (kill.getMask() << 8) | (access.getMask() << 6) | (epc.getMask() << 4)
				| (tid.getMask() << 2) | user.getMask();
		// The mask pairs sit ten bits above the actions. Example: with only EPC non-zero, action 2
		// and mask 3 give 0x20 | (0x30 << 10) = 0xC020.
		return action | (mask << 10);
	}

	@Override
	public String toString() {
		return String.format("Kill: %s, Access: %s, EPC: %s, TID: %s, User: %s", kill, access, epc, tid, user);
	}
}
