/*
 * Stand-in for the native engine: runs in place of MclDynamicVariable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclDynamicVariable.class)
public class ShadowMclDynamicVariable extends ShadowMclVariable {

    @Implementation
    protected void Release(long peer) {
        StandInEngine.release(peer);
    }
}
