package com.evdazo.android.comm.instruction;

import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;

/**
 * CSM: registered by the comm plugin, but nothing in the project tells what it does; it is
 * reported as unsupported, which the plugin turns into script error 1.
 */
public class CSMInstruction extends AbstractInstruction {

    public CSMInstruction(SmartCollection smartCollection) {
        super(smartCollection);
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        throw new UnsupportedOperationException("CSM is not supported on this device");
    }
}
