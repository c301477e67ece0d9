/*
 * Extends the variable handle with char storage and with Release, which hands the peer back to
 * native code.
 */
package com.evdazo;

/**
 * A locked handle to a script variable (MclFunctionParams.GetParamAsIMclDynamicVariable). It stays
 * valid after the instruction returns and may be written from other threads until Release.
 */
public class MclDynamicVariable extends MclVariable {

    MclDynamicVariable(long peer) {
        super(peer);
    }

    /**
     * A char is stored as the character, not as its code.
     */
    public boolean Set(char value) {
        // Converts through String.valueOf, so 'A' is stored as "A", not 65.
        return Set(String.valueOf(value));
    }

    public void Release() {
        Release(m_Peer);
    }

    public long getPeer() {
        // Exposes the peer pointer inherited from MclVariable.
        return m_Peer;
    }

    private native void Release(long peer);
}
