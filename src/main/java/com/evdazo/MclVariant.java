/*
 * Wraps an engine value by its native pointer. The Set overloads write a string, long, double,
 * boolean or byte buffer, and the GetAs methods read the value back converted to the requested
 * Java type. Every call is a single native call on the same pointer, whether the engine handed the
 * object in or MclReleasableVariant created it.
 */
package com.evdazo;

/**
 * Java handle over an engine value. The engine hands one to the named-variable getters and setters
 * (boolean getX(MclVariant) / setX(MclVariant)); m_Peer is the native pointer passed on every call.
 */
public class MclVariant {

    /**
     * Package-visible so that MclReleasableVariant can pass it to its own native calls.
     */
    long m_Peer;

    MclVariant(long peer) {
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

    /**
     * Takes an engine buffer handle, not a Java array; bytes are first wrapped with
     * MclRawDataMutable.
     */
    public boolean Set(MclRawData value) {
        return SetRawData(m_Peer, value);
    }

    /**
     * The GetAs* conversions throw when the value cannot be converted.
     */
    public String GetAsIMclString() {
        return GetAsIMclString(m_Peer);
    }

    public long GetAsLong() {
        return GetAsLong(m_Peer);
    }

    public boolean GetAsBool() {
        return GetAsBool(m_Peer);
    }

    public double GetAsDouble() {
        return GetAsDouble(m_Peer);
    }

    public char GetAsByte() {
        return GetAsByte(m_Peer);
    }

    private native boolean SetString(long peer, String value);

    private native boolean SetLong(long peer, long value);

    private native boolean SetDouble(long peer, double value);

    private native boolean SetBool(long peer, boolean value);

    private native boolean SetRawData(long peer, MclRawData value);

    private native String GetAsIMclString(long peer);

    private native long GetAsLong(long peer);

    private native boolean GetAsBool(long peer);

    private native double GetAsDouble(long peer);

    private native char GetAsByte(long peer);
}
