/*
 * Stand-in for the native engine: runs in place of MclEventParameters's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(MclEventParameters.class)
public class ShadowMclEventParameters {

    @Implementation
    protected static MclEventParameters CreateParameters() {
        return new MclEventParameters(StandInEngine.newPeer(new ArrayList<Object>()));
    }

    @Implementation
    protected boolean AppendLong(long peer, long value) {
        return StandInEngine.<List<Object>>state(peer).add(value);
    }

    @Implementation
    protected boolean AppendString(long peer, String value) {
        return StandInEngine.<List<Object>>state(peer).add(value);
    }
}
