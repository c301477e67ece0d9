/*
 * Forwards key-chain reads, writes and deletes, each addressed by domain and key, to the engine
 * through the stored native pointer; each one returns the engine's success flag.
 */
package com.evdazo;

/**
 * Java handle over the engine's key chain (MclEngineProxy.GetKeyChainService): secrets stored by
 * domain and key.
 */
public class MclKeyChainService {

    private long m_Peer;

    MclKeyChainService(long peer) {
        m_Peer = peer;
    }

    /**
     * @return true when the key exists; its value is written into value
     */
    public boolean GetKey(String domain, String key, MclVariant value) {
        // The caller creates the variant beforehand, for example with MclReleasableVariant.Create,
        // and reads it only after a true result.
        return GetKey(m_Peer, domain, key, value);
    }

    public boolean SetKey(String domain, String key, MclVariant value) {
        return SetKey(m_Peer, domain, key, value);
    }

    public boolean DeleteKey(String domain, String key) {
        return DeleteKey(m_Peer, domain, key);
    }

    private native boolean GetKey(long peer, String domain, String key, MclVariant value);

    private native boolean SetKey(long peer, String domain, String key, MclVariant value);

    private native boolean DeleteKey(long peer, String domain, String key);
}
