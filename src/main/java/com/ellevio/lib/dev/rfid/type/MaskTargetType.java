/*
 * Maps S0 to S3 to codes 0 to 3 and SL to 4; unlike InventorySession, an unmatched value here
 * falls back to SL, not S0.
 */
package com.ellevio.lib.dev.rfid.type;

public enum MaskTargetType {
	S0(0),
	S1(1),
	S2(2),
	S3(3),
	SL(4);
	
	private final int mValue;
	
	private MaskTargetType(int value) {
		mValue = value;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public static MaskTargetType valueOf(int value) {
		for (MaskTargetType item : MaskTargetType.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		
		return MaskTargetType.SL;
	}
}
