/*
 * Stand-in for the native engine: runs in place of MclMessage's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclMessage.class)
public class ShadowMclMessage {

    @Implementation
    protected MclRawData GetData(long peer) {
        return new MclRawData(StandInEngine.newPeer(ShadowMclRawData.buffer(StandInEngine.<StandInEngine.Message>state(peer).data)));
    }

    @Implementation
    protected String GetAttribute(long peer, int index) {
        String[] attributes = StandInEngine.<StandInEngine.Message>state(peer).attributes;
        return index >= 0 && index < attributes.length ? attributes[index] : null;
    }

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }
}
