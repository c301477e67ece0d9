/*
 * Factory turning a call's argument collection into the instruction that carries out that call.
 */
package com.evdazo.android.common.util;

/**
 * Builds the instruction for one call from its arguments (AbstractMclPlugin.execute).
 */
public interface InstructionInstantiator {

    AbstractInstruction createInstruction(SmartCollection smartCollection);
}
