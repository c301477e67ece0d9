/*
 * Lists the RFID module types, each with a numeric code and a display name. valueOf(int) looks a
 * code up and falls back to None.
 */
package com.ellevio.lib.system.device.type;

public enum RfidModuleType {
	None(0, "None"), 
	I900MA(1, "I900MA"), 	
	AT6EM_1(2, "AT6EM-1"), 
	AT9200P_1(3, "AT9200P-1"), 
	ATX00S_1(4, "ATX00S-1");

	private int code;
	private String name;
	
	private RfidModuleType(int code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public int getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * For example, valueOf(2) gives AT6EM_1, and a code such as 7 gives None.
	 */
	public static RfidModuleType valueOf(int code) {


		
		RfidModuleType [] list = values();
		for(RfidModuleType item : list) {
			if(item.getCode() == code) {
				return item;
			}
		}
		
		return None;
	}
	
	
	
}
