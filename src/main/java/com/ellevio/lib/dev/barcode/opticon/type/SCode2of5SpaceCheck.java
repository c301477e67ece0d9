/*
 * Holds the space-check setting for Industrial 2 of 5 within the S-Code group, as command bytes
 * with labels and a bytes-to-setting lookup.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon S-code 2 of 5 여백 점검 설정
 *
 */
public enum SCode2of5SpaceCheck {
	DisableSpaceCheckForIndustrial2of5			("GK".getBytes(), "Disable space check for Industrial 2of5"),
	EnableSpaceCheckForIndustrial2of5			("GJ".getBytes(), "Enable space check for Industrial 2of5");
	
	private byte[] bytes;
	private String name;
	
	private SCode2of5SpaceCheck(byte[] bytes, String name) {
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
	 * The fallback for unmatched or null input is the enabling option,
	 * EnableSpaceCheckForIndustrial2of5, not the first constant.
	 */
	public static SCode2of5SpaceCheck valueOf(byte[] bytes) {
		for (SCode2of5SpaceCheck item : SCode2of5SpaceCheck.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return EnableSpaceCheckForIndustrial2of5;
	}
}
