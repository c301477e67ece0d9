/*
 * Lists the device models, each with a fixed numeric code and a display name that toString
 * returns. valueOf(int) maps a code back to its model with a linear search, and any unlisted code
 * gives Unknown.
 */
package com.ellevio.lib.system.device.type;

//-------------------------------------------------------------------------------------------------
// ATDeviceType
//-------------------------------------------------------------------------------------------------
public enum ATDeviceType {
	Unknown(0, "UNKNOWN"),
	AT911(1, "AT911"), 
	AT911N(2, "AT911N"), 
	AT511(3, "AT511"), 
	AT311(4, "AT311"), 
	AT312(5, "AT312"), 
	AT911_HILTI_US(6, "AT911(HILTI[US])"),
	AT911_HILTI_EU(7, "AT911(HILTI[EU])"),
	XCRF1003(8, "XCRF1003 (INVENGO)"),
	AT911N_HILTI_US(9, "AT911N(HILTI[US])"),
	AT911N_HILTI_EU(10, "AT911N(HILTI[EU])"),
	AT870A(11, "AT870A");
	
	private final int mCode;
	private final String mName;
	
	private ATDeviceType(int code, String name) {
		this.mCode	= code;
		this.mName	= name;
	}
	
	public int getCode() {
		return this.mCode;
	}

	/**
	 * This returns the display name, not the constant name, so AT911_HILTI_US prints as
	 * "AT911(HILTI[US])"; use name() for the constant.
	 */
	@Override
	public String toString() {
		return this.mName;
	}
	
	/**
	 * This overloads the built-in valueOf(String). For example, valueOf(8) returns XCRF1003, while
	 * valueOf(12) or valueOf(-1) returns Unknown.
	 */
	public static ATDeviceType valueOf(int code) {
		
		ATDeviceType [] list = values();
		for(ATDeviceType item : list) {
			if(item.getCode() == code) {
				return item;
			}
		}
		
		return Unknown;
	}
}
