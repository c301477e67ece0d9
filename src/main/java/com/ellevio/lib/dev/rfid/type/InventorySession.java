/*
 * Maps S0 to S3 to codes 0 to 3 with names "Session 0" to "Session 3"; valueOf(int) returns S0 for
 * any other code, so an out-of-range 4 silently becomes session 0.
 */
package com.ellevio.lib.dev.rfid.type;

public enum InventorySession {
	S0(0x00, "Session 0"),
	S1(0x01, "Session 1"),
	S2(0x02, "Session 2"),
	S3(0x03, "Session 3");
	
	private final int mValue;
	private final String mName;
	
	private InventorySession(int value, String name)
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
	
	public static InventorySession valueOf(int code) {
		for (InventorySession item : InventorySession.values()) {
			if (item.getValue() == code)
			{
				return item;
			}
		}
		
		return InventorySession.S0;
	}	
}
