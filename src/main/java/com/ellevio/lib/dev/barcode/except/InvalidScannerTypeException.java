/*
 * Checked exception with no added fields; callers must catch or declare it.
 */
package com.ellevio.lib.dev.barcode.except;

public class InvalidScannerTypeException extends Exception {

	/**
	 * 직렬화
	 */
	private static final long serialVersionUID = 1L;

}
