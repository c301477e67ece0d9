/*
 * Chooses whether UPC-E is sent as is or as UPC-A, pairing each option with command bytes and a
 * label.
 */
package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Opticon UPC-A/E 변환 설정
 *
 */
public enum UpcAEConversion {
	TransmitUPCE			("6Q".getBytes(), "Transmit UPC-E"),
	TransmitAsUPCA			("6P".getBytes(), "Transmit as UPC-A");
	
	private byte[] bytes;
	private String name;
	
	private UpcAEConversion(byte[] bytes, String name) {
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
	 * Input matching neither command, including null, resolves to TransmitUPCE.
	 */
	public static UpcAEConversion valueOf(byte[] bytes) {
		for (UpcAEConversion item : UpcAEConversion.values()) {
			if (Arrays.equals(item.bytes, bytes)) return item;
		}
		return TransmitUPCE;
	}
}
