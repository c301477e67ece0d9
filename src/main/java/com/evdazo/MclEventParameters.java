/*
 * Builds the parameter list of an interpreter event: Create gets a list from the engine, and each
 * Append hands one number or string to the engine and returns its success flag.
 */
package com.evdazo;

/**
 * The parameters of an interpreter event (MclEngineProxy.InterpreterFireEvent).
 */
public class MclEventParameters {

    private long m_Peer;

    MclEventParameters(long peer) {
        m_Peer = peer;
    }

    public static MclEventParameters Create() {
        return CreateParameters();
    }

    public boolean Append(long value) {
        return AppendLong(m_Peer, value);
    }

    public boolean Append(String value) {
        return AppendString(m_Peer, value);
    }

    private static native MclEventParameters CreateParameters();

    private native boolean AppendLong(long peer, long value);

    private native boolean AppendString(long peer, String value);
}
