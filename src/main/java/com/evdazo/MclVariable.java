/*
 * Writes a script variable through its native pointer: each Set overload sends a string, number,
 * boolean or engine buffer to the matching native setter and returns its success flag. It mirrors
 * the setters of MclVariant but is not a subclass, so neither type can stand in for the other.
 */
package com.evdazo;

/**
 * A script variable passed to an instruction as an output parameter
 * (MclFunctionParams.GetParamAsIMclVariable); Set writes the script variable.
 */
public class MclVariable {

    long m_Peer;

    MclVariable(long peer) {
        m_Peer = peer;
    }

    public boolean Set(String value) {
        return SetString(m_Peer, value);
    }

    public boolean Set(long value) {
        return SetLong(m_Peer, value);
    }

    public boolean Set(double value) {
        return SetDouble(m_Peer, value);
    }

    public boolean Set(boolean value) {
        return SetBool(m_Peer, value);
    }

    public boolean Set(MclRawData value) {
        return SetRawData(m_Peer, value);
    }

    private native boolean SetString(long peer, String value);

    private native boolean SetLong(long peer, long value);

    private native boolean SetDouble(long peer, double value);

    private native boolean SetBool(long peer, boolean value);

    private native boolean SetRawData(long peer, MclRawData value);
}
