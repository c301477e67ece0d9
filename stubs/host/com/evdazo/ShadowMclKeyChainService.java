/*
 * Stand-in for the native engine: runs in place of MclKeyChainService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclKeyChainService.class)
public class ShadowMclKeyChainService {

    private static String id(String domain, String key) {
        return domain + "\u0000" + key;
    }

    @Implementation
    protected boolean GetKey(long peer, String domain, String key, MclVariant value) {
        Object secret = StandInEngine.keyChain.get(id(domain, key));
        return secret != null && ShadowMclVariant.set(value.m_Peer, secret);
    }

    @Implementation
    protected boolean SetKey(long peer, String domain, String key, MclVariant value) {
        StandInEngine.keyChain.put(id(domain, key), ShadowMclVariant.get(value.m_Peer));
        return true;
    }

    @Implementation
    protected boolean DeleteKey(long peer, String domain, String key) {
        return StandInEngine.keyChain.remove(id(domain, key)) != null;
    }
}
