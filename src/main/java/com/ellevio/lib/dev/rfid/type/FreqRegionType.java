/*
 * Only the Normal regulation is defined; no other region kind exists.
 */
package com.ellevio.lib.dev.rfid.type;

/**
 * Frequency regulation of a reader's region.
 */
public enum FreqRegionType {
	Normal
}
