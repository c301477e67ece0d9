/*
 * Holds only the SQL service's native pointer and has no Java methods.
 */
package com.evdazo;

/**
 * Java handle over the engine's SQL service (MclEngineProxy.GetSqlService).
 */
public class MclSqlService {

    private long m_Peer;

    MclSqlService(long peer) {
        m_Peer = peer;
    }
}
