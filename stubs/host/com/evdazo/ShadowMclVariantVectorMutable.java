/*
 * Stand-in for the native engine: runs in place of MclVariantVectorMutable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The vector keeps its own reference to each variant appended. */
@Implements(MclVariantVectorMutable.class)
public class ShadowMclVariantVectorMutable {

    @Implementation
    protected static MclVariantVectorMutable CreateVector() {
        return new MclVariantVectorMutable(StandInEngine.newPeer(new ArrayList<Object>()));
    }

    @Implementation
    protected boolean Append(long peer, MclVariant value) {
        return StandInEngine.<List<Object>>state(peer).add(StandInEngine.state(StandInEngine.peerOf(value)));
    }

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }
}
