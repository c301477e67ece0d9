/*
 * Checked exception carrying the ResultCode of a failed reader call; the message is the code's
 * text.
 */
package com.ellevio.lib.dev.rfid.exception;

import com.ellevio.lib.dev.rfid.type.ResultCode;

/**
 * A reader operation that failed, with its result code.
 */
public class ATRfidReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ResultCode code;

	public ATRfidReaderException(ResultCode code) {
		// code must not be null, because toString() is called on it here.
		super(code.toString());
		this.code = code;
	}

	public ResultCode getCode() {
		return code;
	}
}
