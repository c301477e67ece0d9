/*
 * Adds allocation and freeing to the value handle: Create obtains a new engine variant, and
 * Release frees it once the caller has used its value.
 */
package com.evdazo;

/**
 * A variant that Java allocates in the engine (Create) and must free (Release). The engine keeps
 * its own reference when the variant is appended to a vector.
 */
public class MclReleasableVariant extends MclVariant {

    MclReleasableVariant(long peer) {
        super(peer);
    }

    public static MclReleasableVariant Create() {
        return CreateVariant();
    }

    public void Release() {
        Release(m_Peer);
    }

    private static native MclReleasableVariant CreateVariant();

    private native void Release(long peer);
}
