/*
 * Adds a used flag to a select, so a mask slot can keep its settings while switched off. A new
 * instance starts unused, with every select field empty.
 */
package com.ellevio.lib.dev.rfid.param;

/**
 * A select held in one of the reader's mask slots, with whether the slot is in use.
 */
public class SelectionMask6c extends SelectionMask6cItem {

	private boolean used;

	public SelectionMask6c() {
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
