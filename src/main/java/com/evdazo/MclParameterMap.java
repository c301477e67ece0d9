/*
 * Holds only the section's native pointer; it has no Java methods.
 */
package com.evdazo;

/**
 * A section of the engine's parameters (MclParameterService.GetSection).
 */
public class MclParameterMap {

    private long m_Peer;

    MclParameterMap(long peer) {
        m_Peer = peer;
    }
}
