/*
 * Stand-in for the native engine: runs in place of MclMessageQueueService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclMessageQueueService.class)
public class ShadowMclMessageQueueService {

    @Implementation
    protected MclMessageQueue GetQueue(long peer, String name) {
        return name == null ? null : new MclMessageQueue(StandInEngine.newPeer(StandInEngine.queue(name)));
    }
}
