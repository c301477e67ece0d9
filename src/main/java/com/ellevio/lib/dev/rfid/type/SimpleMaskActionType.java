/*
 * Uses the same '0'/'1' codes and names as MaskMatchingType but is a separate type, so values of
 * one can't be passed as the other; valueOf(char) defaults to Match when no code fits.
 */
package com.ellevio.lib.dev.rfid.type;

public enum SimpleMaskActionType {
	Match('0', "Matching"),
	NonMatch('1', "Non-Matching");

	private char code;
	private String name;
	
	private SimpleMaskActionType(char code, String name) {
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
	
	public static SimpleMaskActionType valueOf(char code) {
		for (SimpleMaskActionType item : SimpleMaskActionType.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		
		return SimpleMaskActionType.Match; 
	}
}
