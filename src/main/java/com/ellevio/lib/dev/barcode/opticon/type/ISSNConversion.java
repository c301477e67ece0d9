/*
 * Pairs each ISSN conversion setting with its two-character command bytes and a display label, and
 * maps received bytes back to a setting.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon ISSN 바코드 변환 설정
 *
 */
public enum ISSNConversion {
	DisableISSNConversion		("HN".getBytes(), "Disable ISSN conversion"),
	EnableISSNConversion		("HO".getBytes(), "Enable ISSN conversion"),
	EnableISSNIfPossible		("4V".getBytes(), "Enable ISSN if possible");
	
	private byte[] bytes;
	private String name;
	
	private ISSNConversion(byte[] bytes, String name) {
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
	 * Compares contents with Arrays.equals against each constant in declaration order; input that
	 * matches none, including null or an empty array, yields DisableISSNConversion.
	 */
	public static ISSNConversion valueOf(byte[] bytes) {
		for (ISSNConversion item : ISSNConversion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return DisableISSNConversion;
	}
}
