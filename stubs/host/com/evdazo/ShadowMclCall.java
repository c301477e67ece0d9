/*
 * Stand-in for the native engine: runs in place of MclCall's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A call is a script label; the stand-in holds no script source, so there is no line or code. */
@Implements(MclCall.class)
public class ShadowMclCall {

    @Implementation
    protected String GetName(long peer) {
        return StandInEngine.state(peer);
    }

    @Implementation
    protected String GetType(long peer) {
        return "LABEL";
    }

    @Implementation
    protected long GetLineNumber(long peer) {
        return 0;
    }

    @Implementation
    protected String GetSourceCode(long peer) {
        return null;
    }
}
