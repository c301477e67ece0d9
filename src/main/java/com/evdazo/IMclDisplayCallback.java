package com.evdazo;

/**
 * The display callback, registered with MclEngineProxy.RegisterDisplayCallback.
 */
public interface IMclDisplayCallback {
}
