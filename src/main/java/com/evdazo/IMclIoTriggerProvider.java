/*
 * Declares a provider's lifecycle. Setup receives an interpreter handle with a trigger name and
 * parameters, listeners start per name and stop per listener, and OnInterpreterDetach receives the
 * handle of an interpreter going away.
 */
package com.evdazo;

/**
 * A source of IO triggers, registered with MclEngineProxy.RegisterIoTriggerProvider under its
 * prefix (a trigger "PREFIX:name" goes to the provider of PREFIX).
 */
public interface IMclIoTriggerProvider {

    String GetPrefix();

    boolean Setup(long interpreterHandle, String name, String params);

    boolean StartListener(String name, IMclIoTriggerListener listener);

    boolean StopListener(IMclIoTriggerListener listener);

    void OnInterpreterDetach(long interpreterHandle);
}
