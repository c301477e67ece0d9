/*
 * Wraps a native peer pointer for a call target. Each getter passes the peer to a native method
 * and returns its name, type, line number or source text straight from native code, with nothing
 * cached in Java.
 */
package com.evdazo;

/**
 * A resolved script jump target (MclEnvironment.GetInterpreterCall), passed back to
 * InterpreterGoto, InterpreterFireKeycode and InterpreterFireEvent.
 */
public class MclCall {

    private long m_Peer;

    MclCall(long peer) {
        m_Peer = peer;
    }

    public String GetName() {
        return GetName(m_Peer);
    }

    public String GetType() {
        return GetType(m_Peer);
    }

    public long GetLineNumber() {
        return GetLineNumber(m_Peer);
    }

    public String GetSourceCode() {
        return GetSourceCode(m_Peer);
    }

    private native String GetName(long peer);

    private native String GetType(long peer);

    private native long GetLineNumber(long peer);

    private native String GetSourceCode(long peer);
}
