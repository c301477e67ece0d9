/*
 * Builds a vector of engine values: Create gets a new vector, Append adds a variant and reports
 * success, and Release frees the vector. Because the vector holds its own reference, a released
 * MclReleasableVariant stays valid inside it.
 */
package com.evdazo;

/**
 * The payload vector of an IO-trigger event (IMclIoTriggerListener.OnIoTrigger). The vector keeps
 * its own reference to each appended variant.
 */
public class MclVariantVectorMutable {

    private long m_Peer;

    MclVariantVectorMutable(long peer) {
        m_Peer = peer;
    }

    public static MclVariantVectorMutable Create() {
        return CreateVector();
    }

    public boolean Append(MclVariant value) {
        return Append(m_Peer, value);
    }

    public void Release() {
        Release(m_Peer);
    }

    private static native MclVariantVectorMutable CreateVector();

    private native boolean Append(long peer, MclVariant value);

    private native void Release(long peer);
}
