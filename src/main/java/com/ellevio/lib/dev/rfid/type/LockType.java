/*
 * Each lock kind carries a code 0 to 3 plus separate action and mask numbers; the action/mask
 * pairs are (0,0), (0,2), (2,2) and (1,1), so NoChange leaves both zero. valueOf(int) looks up by
 * code only and returns NoChange for any unmatched code.
 */
package com.ellevio.lib.dev.rfid.type;

public enum LockType {
	NoChange(0x00, 0, 0, "No Change"),
	Unlock(0x01, 0, 2, "Unlock"),
	Lock(0x02, 2, 2, "Lock"),
	PermaLock(0x03, 1, 1, "Perma Lock");

	private final int code;
	private final int action;
	private final int mask;
	private final String name;
	
	private LockType(int code, int action, int mask, String name) {
		this.code = code;
		this.action = action;
		this.mask = mask;
		this.name = name;
	}
	
	public int getCode() {
		return code;
	}
	
	public int getAction() {
		return action;
	}
	
	public int getMask() {
		return mask;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static LockType valueOf(int code) {
		for (LockType item : LockType.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		
		return LockType.NoChange;
	}
}
