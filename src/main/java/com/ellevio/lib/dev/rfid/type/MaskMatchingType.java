/*
 * Keys matching and non-matching by the chars '0' and '1' with display names; valueOf(char) falls
 * back to Match, so any other char, e.g. 'x', reads as matching.
 */
package com.ellevio.lib.dev.rfid.type;

public enum MaskMatchingType {
	Match('0', "Matching"),
	NonMatch('1', "Non-Matching");

	private char code;
	private String name;
	
	private MaskMatchingType(char code, String name) {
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
	
	public static MaskMatchingType valueOf(char code) {
		for (MaskMatchingType item : MaskMatchingType.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		
		return MaskMatchingType.Match; 
	}
}
