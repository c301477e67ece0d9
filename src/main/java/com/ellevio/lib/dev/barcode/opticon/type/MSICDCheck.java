/*
 * Enumerates MSI check-digit verification choices, from none to one or two digits under MOD 10 or
 * MOD 11 combinations, each carrying its command bytes and a label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon MSI CD 점검 설정
 *
 */
public enum MSICDCheck {
	NotCheckCD				("4A".getBytes(), "Not check CD"),
	Check1CD_Mod10			("4B".getBytes(), "Chec 1 CD = MOD 10"),
	Check2CD_Mod10Mode10	("4C".getBytes(), "Chec 2 CD = MOD 10/MOD 10"),
	Check2CD_Mod10Mode11	("4D".getBytes(), "Chec 2 CD = MOD 10/MOD 11"),
	Check2CD_Mod11Mode10	("4R".getBytes(), "Chec 2 CD = MOD 11/MOD 10"),
	Check2CD_Mod11Mode11	("4S".getBytes(), "Chec 2 CD = MOD 11/MOD 11");
	
	private byte[] bytes;
	private String name;
	
	private MSICDCheck(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public byte[] toBytes() {
		return bytes;
	}
	
	/**
	 * Returns the constant whose bytes equal the input; unmatched input gives Check1CD_Mod10, not
	 * the first constant NotCheckCD.
	 */
	public static MSICDCheck valueOf(byte[] bytes) {
		for (MSICDCheck item : MSICDCheck.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return Check1CD_Mod10;
	}
}
