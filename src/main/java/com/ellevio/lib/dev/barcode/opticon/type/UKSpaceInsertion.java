/*
 * Holds the on and off settings for UK space insertion, each with its two-byte command and a
 * display label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UK 여백 삽입 설정
 *
 */
public enum UKSpaceInsertion {
	DisableSpaceInsertion		("DO".getBytes(), "Disable space insertion"),
	EnableSpaceInsertion		("DN".getBytes(), "Enable space insertion");
	
	private byte[] bytes;
	private String name;
	
	private UKSpaceInsertion(byte[] bytes, String name) {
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
	 * Compares contents with Arrays.equals; for example "DN" gives EnableSpaceInsertion, and
	 * anything unmatched gives DisableSpaceInsertion.
	 */
	public static UKSpaceInsertion valueOf(byte[] bytes) {
		for (UKSpaceInsertion item : UKSpaceInsertion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return DisableSpaceInsertion;
	}
}
