/*
 * Pairs each memory bank with a code 0 to 3 and a name returned by toString; valueOf(int) maps an
 * unmatched code such as 7 to EPC, not Reserved.
 */
package com.ellevio.lib.dev.rfid.type;

public enum BankType {
	Reserved(0x00, "Reserved"),
	EPC     (0x01, "EPC"),
	TID     (0x02, "TID"),
	User    (0x03, "User");
	
	private int mValue;
	private String mName;
	
	private BankType(int value, String name)
	{
		mValue = value;
		mName = name;
	}
	
	public int getValue() {
		return mValue;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	public static BankType valueOf(int value) {
		for (BankType item : BankType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return BankType.EPC;
	}
}
