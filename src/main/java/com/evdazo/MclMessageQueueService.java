/*
 * Looks up engine message queues by name through the stored native pointer; each lookup gives an
 * MclMessageQueue handle or null.
 */
package com.evdazo;

/**
 * Java handle over the engine's message queues (MclEngineProxy.GetMessageQueueService).
 */
public class MclMessageQueueService {

    private long m_Peer;

    MclMessageQueueService(long peer) {
        m_Peer = peer;
    }

    /**
     * @return the queue of that name, null when there is none
     */
    public MclMessageQueue GetQueue(String name) {
        return GetQueue(m_Peer, name);
    }

    private native MclMessageQueue GetQueue(long peer, String name);
}
