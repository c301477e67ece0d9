/*
 * Maps targets A, B and AB to codes 0, 1 and 2; valueOf(int) returns A when no code matches, so 3
 * decodes the same as 0.
 */
package com.ellevio.lib.dev.rfid.type;

public enum InventoryTarget {
	A(0x00, "A"),
	B(0x01, "B"),
	AB(0x02, "AB");
	
	private final int mValue;
	private final String mName;
	
	private InventoryTarget(int value, String name)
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
	
	public static InventoryTarget valueOf(int code) {
		for (InventoryTarget target : InventoryTarget.values()) {
			if (target.getValue() == code) {
				return target;
			}
		}
		
		return InventoryTarget.A;
	}
}
