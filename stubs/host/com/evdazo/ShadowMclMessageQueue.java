/*
 * Stand-in for the native engine: runs in place of MclMessageQueue's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/** Dequeue hands out the oldest message and leaves it in the queue until RemoveMessage. */
@Implements(MclMessageQueue.class)
public class ShadowMclMessageQueue {

    @Implementation
    protected MclMessage Dequeue(long peer, int timeoutMs) {
        LinkedBlockingDeque<StandInEngine.Message> queue = StandInEngine.state(peer);
        try {
            StandInEngine.Message message = timeoutMs < 0 ? queue.takeFirst() : queue.pollFirst(timeoutMs, TimeUnit.MILLISECONDS);
            if (message == null) {
                return null;
            }
            queue.putFirst(message);
            return new MclMessage(StandInEngine.newPeer(message));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Implementation
    protected boolean RemoveMessage(long peer, MclMessage message) {
        LinkedBlockingDeque<StandInEngine.Message> queue = StandInEngine.state(peer);
        return queue.remove(StandInEngine.<StandInEngine.Message>state(StandInEngine.peerOf(message)));
    }
}
