/*
 * Rejects the SWP function: execute always throws UnsupportedOperationException, whatever the
 * arguments or environment.
 */
package com.evdazo.android.runtimecontroller;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;

/**
 * The SWP script function. It takes no arguments and nothing in this app says what it does, so it
 * is not supported here: it fails the way the other unsupported functions fail
 * (UnsupportedOperationException, reported to the script as error 1).
 */
public class SWPInstruction extends AbstractInstruction {

	public SWPInstruction() {
		super();
	}

	@Override
	public void execute(Context applicationContext, MclEnvironment env) {
		// Thrown on every call; nothing is read from the context or the environment first.
		throw new UnsupportedOperationException("SWP is not supported on this device");
	}
}
