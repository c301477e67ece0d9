/*
 * Stands for the SRB script function. Every call throws before it touches the context or the
 * environment, so nothing is changed.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

/**
 * The SRB script function. Nothing in this app says what it does, so it is not supported here:
 * it fails the way the communication clients fail for an operation they do not have
 * (UnsupportedOperationException, reported to the script as error 1).
 */
public class SRBInstruction extends AbstractInstruction {

    /**
     * The collection is only passed on to AbstractInstruction.
     */
    public SRBInstruction(SmartCollection smartCollection) {
        super(smartCollection);
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        // The exception is unchecked, so execute needs no throws clause and the failure passes
        // straight to its caller.
        throw new UnsupportedOperationException("SRB is not supported on this device");
    }
}
