package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

/**
 * SRB: registered by the comm plugin, but nothing in the project tells what it does; it is
 * reported as unsupported, which the plugin turns into script error 1.
 */
public class SRBInstruction extends AbstractInstruction {

    public SRBInstruction(SmartCollection smartCollection) {
        super(smartCollection);
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        throw new UnsupportedOperationException("SRB is not supported on this device");
    }
}
