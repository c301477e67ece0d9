/*
 * Adds creation and appending to the byte-buffer handle: Create asks the engine for a new buffer,
 * and each Append adds a byte array and reports success.
 */
package com.evdazo;

/**
 * An engine byte buffer that Java creates and fills.
 */
public class MclRawDataMutable extends MclRawData {

    MclRawDataMutable(long peer) {
        super(peer);
    }

    public static MclRawDataMutable Create() {
        return CreateRawData();
    }

    public boolean Append(byte[] data) {
        return Append(m_Peer, data);
    }

    private static native MclRawDataMutable CreateRawData();

    private native boolean Append(long peer, byte[] data);
}
