/*
 * Stand-in for the native engine: runs in place of MclReleasableVariant's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclReleasableVariant.class)
public class ShadowMclReleasableVariant extends ShadowMclVariant {

    @Implementation
    protected static MclReleasableVariant CreateVariant() {
        return new MclReleasableVariant(StandInEngine.newPeer(new StandInEngine.Holder()));
    }

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }
}
