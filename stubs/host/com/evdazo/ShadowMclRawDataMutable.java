/*
 * Stand-in for the native engine: runs in place of MclRawDataMutable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

@Implements(MclRawDataMutable.class)
public class ShadowMclRawDataMutable extends ShadowMclRawData {

    @Implementation
    protected static MclRawDataMutable CreateRawData() {
        return new MclRawDataMutable(StandInEngine.newPeer(new ByteArrayOutputStream()));
    }

    @Implementation
    protected boolean Append(long peer, byte[] data) {
        StandInEngine.<ByteArrayOutputStream>state(peer).write(data, 0, data.length);
        return true;
    }
}
