/*
 * Wraps one engine queue. A consumer calls Dequeue, delivers the message, then passes that same
 * message to RemoveMessage; if RemoveMessage is skipped, the next Dequeue returns the message
 * again.
 */
package com.evdazo;

/**
 * An engine message queue. Dequeue hands out the oldest message and leaves it in the queue until
 * RemoveMessage, so a message that could not be delivered is handed out again.
 */
public class MclMessageQueue {

    private long m_Peer;

    MclMessageQueue(long peer) {
        m_Peer = peer;
    }

    /**
     * @param timeoutMs how long to wait for a message, -1 to wait for ever
     * @return the oldest message, null when none came in time
     */
    public MclMessage Dequeue(int timeoutMs) {
        return Dequeue(m_Peer, timeoutMs);
    }

    /**
     * Returns the engine's success flag for the removal.
     */
    public boolean RemoveMessage(MclMessage message) {
        return RemoveMessage(m_Peer, message);
    }

    private native MclMessage Dequeue(long peer, int timeoutMs);

    private native boolean RemoveMessage(long peer, MclMessage message);
}
