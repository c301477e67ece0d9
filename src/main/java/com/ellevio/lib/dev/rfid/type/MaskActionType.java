/*
 * Numbers eight select actions 0 to 7 in declaration order, so getValue equals ordinal();
 * valueOf(int) returns Assert_Deassert, the code-0 entry, for any value outside 0 to 7.
 */
package com.ellevio.lib.dev.rfid.type;

public enum MaskActionType {
	Assert_Deassert		(0),
	Assert_DoNothing	(1),
	DoNothing_Deassert	(2),
	Negate_DoNothing	(3),
	Deassert_Assert		(4),
	Deassert_DoNothing	(5),
	DoNothing_Assert	(6),
	DoNothing_Negate	(7);
	
	private final int mValue;
	
	private MaskActionType(int value) {
		mValue = value;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public static MaskActionType valueOf(int value) {
		for (MaskActionType item : MaskActionType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		
		return MaskActionType.Assert_Deassert;
	}
}
