package com.ellevio.lib.dev.rfid.param;

/**
 * ISO 18000-6B selects; this reader supports none.
 */
public class SelectionMask6bList {
}
