package com.evdazo;

/**
 * Callback of an event that Java fires into the interpreter (MclEngineProxy.InterpreterFireEvent).
 */
public abstract class MclEventCallback implements IMclEventCallback {
}
