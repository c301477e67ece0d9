/*
 * An ordered list of selects. It is a plain ArrayList, so items keep insertion order and may
 * repeat.
 */
package com.ellevio.lib.dev.rfid.param;

import java.util.ArrayList;

/**
 * The selects run before an inventory, in order.
 */
public class SelectionMask6cList extends ArrayList<SelectionMask6cItem> {

	private static final long serialVersionUID = 1L;

	public SelectionMask6cList() {
	}
}
