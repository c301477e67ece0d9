/*
 * Raises syntax-level errors for the current call through its native pointer: a wrong argument
 * count, a stack overflow, or a numbered syntax error whose code goes to the engine unchanged.
 */
package com.evdazo;

/**
 * Reports a script syntax-level error for the current instruction call (unlike
 * MclEnvironment.SetError, which sets the script's error state).
 */
public class MclSyntaxError {

    private long m_Peer;

    MclSyntaxError(long peer) {
        m_Peer = peer;
    }

    public void RaiseInvalidNumerOfArguments() {
        RaiseInvalidNumerOfArguments(m_Peer);
    }

    public void RaiseStackOverflow() {
        RaiseStackOverflow(m_Peer);
    }

    public void RaiseSyntaxError(long code) {
        RaiseSyntaxError(m_Peer, code);
    }

    private native void RaiseInvalidNumerOfArguments(long peer);

    private native void RaiseStackOverflow(long peer);

    private native void RaiseSyntaxError(long peer, long code);
}
