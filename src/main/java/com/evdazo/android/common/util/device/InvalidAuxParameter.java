/*
 * Checked exception for an invalid aux parameter; its four constructors pass the message and cause
 * straight to Exception's.
 */
package com.evdazo.android.common.util.device;

public class InvalidAuxParameter extends Exception {

	public InvalidAuxParameter() {
	}

	public InvalidAuxParameter(String message) {
		super(message);
	}

	public InvalidAuxParameter(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidAuxParameter(Throwable throwable) {
		super(throwable);
	}

}
