/*
 * Keys two tag protocols by the chars '0' and '1' with names from toString; valueOf(char) returns
 * Tag6C for any char other than '1'.
 */
package com.ellevio.lib.dev.rfid.type;

public enum TagType {
	Tag6C('0', "ISO18000 6C"),
	Tag6B('1', "ISO18000 6B");
	
	private char code;
	private String name;
	
	private TagType(char code, String name) {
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
	
	public static TagType valueOf(char code) {
		for (TagType item : TagType.values()) {
			if (item.getCode() == code) {
				return item;
			}
		}
		return TagType.Tag6C; 
	}
}
