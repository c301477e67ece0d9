package com.ellevio.lib.dev.rfid.param;

/**
 * ISO 18000-6B select; this reader supports none.
 */
public class SelectionMask6b {
}
