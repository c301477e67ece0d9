/*
 * Stand-in for the native engine: runs in place of MclRawData's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

/** A byte buffer. */
@Implements(MclRawData.class)
public class ShadowMclRawData {

    static ByteArrayOutputStream buffer(byte[] bytes) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(bytes, 0, bytes.length);
        return buffer;
    }

    static byte[] bytes(MclRawData data) {
        return data == null ? null : StandInEngine.<ByteArrayOutputStream>state(StandInEngine.peerOf(data)).toByteArray();
    }

    @Implementation
    protected byte[] Get(long peer) {
        return StandInEngine.<ByteArrayOutputStream>state(peer).toByteArray();
    }

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }
}
