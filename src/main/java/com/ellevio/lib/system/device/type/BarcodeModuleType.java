/*
 * Lists the barcode module types, each with a numeric code and a display name. valueOf(int) looks
 * a code up and falls back to None.
 */
package com.ellevio.lib.system.device.type;

public enum BarcodeModuleType {
	None(0, "None"), 
	AT1D955M_1(1, "AT1D955M-1"), 	
	AT2D5X80I_1(2, "AT2D5X80-1"), 
	AT2D4710M_1(3, "AT2D4710M-1"), 
	AT2DMDI3x00(4, "AT2DMDI-3x00");

	private int code;
	private String name;
	
	private BarcodeModuleType(int code, String name) {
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
	 * A linear search over values(). For example, valueOf(3) gives AT2D4710M_1, and any unlisted
	 * code gives None.
	 */
	public static BarcodeModuleType valueOf(int code) {
		
		BarcodeModuleType [] list = values();
		for(BarcodeModuleType item : list) {
			if(item.getCode() == code) {
				return item;
			}
		}
		
		return None;
	}
	
	
	
}
