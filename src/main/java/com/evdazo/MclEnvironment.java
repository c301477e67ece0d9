/*
 * Wraps the native environment pointer of one instruction call; every public method forwards that
 * pointer with its arguments to a private native method of the same name. Handlers use it to set
 * the error state, write system variables, read script variables, look up labels and source info,
 * and drive the PIN calls: GetPINTimeout, StartPIN and StopPIN with an abortable, and
 * OnPINTimeout.
 */
package com.evdazo;

/**
 * The script environment of one instruction call, handed to every handler
 * (handleXXX(MclEnvironment, MclFunctionParams, MclSyntaxError)); m_Peer is the native pointer
 * passed on every call.
 */
public class MclEnvironment {

    /**
     * Pointer to the engine environment, returned unchanged by getPeer.
     */
    private long m_Peer;

    public MclEnvironment(long mclEnvironmentPointer) {
        m_Peer = mclEnvironmentPointer;
    }

    public long getPeer() {
        return m_Peer;
    }

    /**
     * Sets the script's error state (code and text) without aborting the script.
     */
    public void SetError(long code, String message) {
        SetError(m_Peer, code, message);
    }

    /**
     * Writes a numbered system variable.
     */
    public void SetSystemVariableValue(long id, String value) {
        // The id selects the system variable; the value is always passed as text, whatever its
        // script type.
        SetSystemVariableValue(m_Peer, id, value);
    }

    /**
     * @return the PIN timeout in milliseconds, 0 for none
     */
    public long GetPINTimeout() {
        return GetPINTimeout(m_Peer);
    }

    /**
     * The PIN timeout, negative values read as 0 (no timeout).
     */
    public int getNonNegPINTimeout() {
        // Clamps before narrowing: -500 gives 0 and 3000 gives 3000, and 0 still means no timeout.
        return (int) Math.max(0L, GetPINTimeout());
    }

    public void SetPINTimeout(long timeoutMs, String actionLabel) {
        SetPINTimeout(m_Peer, timeoutMs, actionLabel);
    }

    /**
     * Tells the engine that a blocking instruction ran past the PIN timeout.
     */
    public void OnPINTimeout() {
        OnPINTimeout(m_Peer);
    }

    /**
     * Registers an abort handler for the length of a blocking call; the engine calls Abort().
     */
    public void StartPIN(IMclAbortable abortable) {
        StartPIN(m_Peer, abortable);
    }

    /**
     * Counterpart of StartPIN for the given abortable.
     */
    public void StopPIN(IMclAbortable abortable) {
        StopPIN(m_Peer, abortable);
    }

    /**
     * @return the call for a script label, null when there is none
     */
    public MclCall GetInterpreterCall(String label) {
        return GetInterpreterCall(m_Peer, label);
    }

    public String GetVariableValue(String name) {
        return GetVariableValue(m_Peer, name);
    }

    public MclSourceInfo GetSourceInfo() {
        return GetSourceInfo(m_Peer);
    }

    private native void SetError(long peer, long code, String message);

    private native void SetSystemVariableValue(long peer, long id, String value);

    private native long GetPINTimeout(long peer);

    private native void SetPINTimeout(long peer, long timeoutMs, String actionLabel);

    private native void OnPINTimeout(long peer);

    private native void StartPIN(long peer, IMclAbortable abortable);

    private native void StopPIN(long peer, IMclAbortable abortable);

    private native MclCall GetInterpreterCall(long peer, String label);

    private native String GetVariableValue(long peer, String name);

    private native MclSourceInfo GetSourceInfo(long peer);
}
