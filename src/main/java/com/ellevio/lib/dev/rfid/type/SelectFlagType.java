/*
 * Maps All, Deassert and Assert to codes 0, 1 and 2 with display names; valueOf(int) returns All
 * for an unmatched code, so 3 and 0 decode alike.
 */
package com.ellevio.lib.dev.rfid.type;

public enum SelectFlagType {
	All(0x00, "All"),
	Deassert(0x01, "Deassert"),
	Assert(0x02, "Assert");
	
	private final int mValue;
	private final String mName;
	
	private SelectFlagType(int value, String name)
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
	
	public static SelectFlagType valueOf(int code) {
		for (SelectFlagType item : SelectFlagType.values()) {
			if (item.getValue() == code)
			{
				return item;
			}
		}
		
		return SelectFlagType.All;
	}
}
