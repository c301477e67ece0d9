/*
 * Declares the single Abort call the engine makes to end a wait.
 */
package com.evdazo;

/**
 * Abort handler of a blocking instruction, registered with MclEnvironment.StartPIN; the engine
 * calls Abort when the script is to stop waiting.
 */
public interface IMclAbortable {

    boolean Abort();
}
