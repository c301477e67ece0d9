/*
 * Wraps an engine byte buffer: Get returns its bytes as a Java array and Release frees the buffer.
 * m_Peer is package-visible so the subclass can use it.
 */
package com.evdazo;

/**
 * Java handle over an engine byte buffer.
 */
public class MclRawData {

    long m_Peer;

    MclRawData(long peer) {
        m_Peer = peer;
    }

    public byte[] Get() {
        return Get(m_Peer);
    }

    public void Release() {
        Release(m_Peer);
    }

    private native byte[] Get(long peer);

    private native void Release(long peer);
}
