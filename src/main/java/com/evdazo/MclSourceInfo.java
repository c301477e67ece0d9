/*
 * Reports the width, height and DPI of the project's design-time screen. Each value is read from
 * the engine through the stored pointer, in a fresh native call every time.
 */
package com.evdazo;

/**
 * The design-time screen of the script project.
 */
public class MclSourceInfo {

    private long m_Peer;

    MclSourceInfo(long peer) {
        m_Peer = peer;
    }

    public long GetSourceWidth() {
        return GetSourceWidth(m_Peer);
    }

    public long GetSourceHeight() {
        return GetSourceHeight(m_Peer);
    }

    public long GetSourceDPI() {
        return GetSourceDPI(m_Peer);
    }

    private native long GetSourceWidth(long peer);

    private native long GetSourceHeight(long peer);

    private native long GetSourceDPI(long peer);
}
