package com.evdazo;

/**
 * The voice service status callback, registered with MclEngineProxy.RegisterVoiceStatusCallback.
 */
public interface IMclVoiceStatus {
}
