/*
 * Reads one queued message through its native pointer: GetData returns the body as an engine
 * buffer, GetAttribute returns a string by index, and Release frees the engine message.
 */
package com.evdazo;

/**
 * A message of an engine message queue: its data and its attributes (0 = ';'-separated header
 * tag, 1 = user tags).
 */
public class MclMessage {

    private long m_Peer;

    MclMessage(long peer) {
        m_Peer = peer;
    }

    public MclRawData GetData() {
        return GetData(m_Peer);
    }

    public String GetAttribute(int index) {
        return GetAttribute(m_Peer, index);
    }

    public void Release() {
        Release(m_Peer);
    }

    private native MclRawData GetData(long peer);

    private native String GetAttribute(long peer, int index);

    private native void Release(long peer);
}
