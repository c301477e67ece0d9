package com.ellevio.lib.dev.barcode.opticon.type;

import java.util.Arrays;

/**
 * Holds the two options for transmitting a leading A on It.Pharm reads, each with its command
 * bytes and label, and converts between option and bytes.
 */
public enum Code39LeadingATransmission {
	NotTransmitLeadingAForItPharm("DA".getBytes(), "Not transmit leading A for It.Pharm"), //default
	TransmitLeadingAForItPharm("DB".getBytes(), "Transmit leading A for It.Pharm");
	
	private byte[] bytes;
	private String name;
	
	Code39LeadingATransmission(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}
	
	@Override
	public String toString() { return name; }

	public byte[] toBytes() { return this.bytes; }
	
	/**
	 * Only the "DB" code selects TransmitLeadingAForItPharm; null or other bytes give
	 * NotTransmitLeadingAForItPharm, the constant marked as default.
	 */
	public static Code39LeadingATransmission valueOf( byte[] bytes ) {
		for ( Code39LeadingATransmission obj : Code39LeadingATransmission.values() ) {
			if ( Arrays.equals(obj.bytes, bytes) ) {
				return obj;
			}
		}
		return NotTransmitLeadingAForItPharm;				
	}	
}
