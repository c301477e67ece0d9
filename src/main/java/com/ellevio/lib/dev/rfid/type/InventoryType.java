/*
 * Keys two inventory modes by the characters '0' and '1'; valueOf(char) compares the character
 * itself, so only '1' gives Single and any other char, including (char) 1, gives Multi.
 */
package com.ellevio.lib.dev.rfid.type;

public enum InventoryType {
	Multi('0', "Multiple"),
	Single('1', "Single");
	
	private char code;
	private String name;
	
	private InventoryType(char code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public char getCode() {
		return code;
	}	
	
	@Override
	public String toString() {
		return name;
	}
	
	public static InventoryType valueOf(char code) {
		for (InventoryType item : InventoryType.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		return InventoryType.Multi; 
	}
}
