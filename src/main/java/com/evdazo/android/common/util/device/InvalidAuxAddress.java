/*
 * Checked exception thrown when an aux address cannot be set, as FileAux and SerialAux do; its
 * four constructors mirror Exception's.
 */
package com.evdazo.android.common.util.device;

public class InvalidAuxAddress extends Exception {

	public InvalidAuxAddress() {
	}

	public InvalidAuxAddress(String message) {
		super(message);
	}

	public InvalidAuxAddress(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidAuxAddress(Throwable throwable) {
		super(throwable);
	}

}
