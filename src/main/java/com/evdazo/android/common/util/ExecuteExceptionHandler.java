/*
 * Callback contract for turning an exception thrown while an instruction runs into a script error.
 * It receives the failure together with the instruction and the call's parameter, error and
 * environment objects.
 */
package com.evdazo.android.common.util;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;

/**
 * Turns a failure of an instruction into a script error (AbstractMclPlugin.execute).
 */
public interface ExecuteExceptionHandler {

    void onExecuteException(Throwable t, AbstractInstruction currentInstruction, MclFunctionParams params, MclSyntaxError syntaxError, MclEnvironment environment);
}
