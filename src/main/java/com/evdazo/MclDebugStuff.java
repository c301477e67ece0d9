package com.evdazo;

/**
 * Debugging state of the engine boundary (MclEngineProxy.debugStuff).
 */
public class MclDebugStuff {
}
