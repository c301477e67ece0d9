/*
 * Stand-in for the native engine: runs in place of MclSyntaxError's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclSyntaxError.class)
public class ShadowMclSyntaxError {

    @Implementation
    protected void RaiseInvalidNumerOfArguments(long peer) {
        StandInEngine.raise("RaiseInvalidNumerOfArguments");
    }

    @Implementation
    protected void RaiseStackOverflow(long peer) {
        StandInEngine.raise("RaiseStackOverflow");
    }

    @Implementation
    protected void RaiseSyntaxError(long peer, long code) {
        StandInEngine.raise("RaiseSyntaxError");
    }
}
