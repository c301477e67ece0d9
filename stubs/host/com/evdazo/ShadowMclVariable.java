/*
 * Stand-in for the native engine: runs in place of MclVariable's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A handle on a script variable: Set writes it (through its setter for a named variable). */
@Implements(MclVariable.class)
public class ShadowMclVariable {

    static boolean set(long peer, Object value) {
        return StandInEngine.writeVariable(StandInEngine.<StandInEngine.VarRef>state(peer).name, value);
    }

    @Implementation
    protected boolean SetString(long peer, String value) {
        return set(peer, value);
    }

    @Implementation
    protected boolean SetLong(long peer, long value) {
        return set(peer, value);
    }

    @Implementation
    protected boolean SetDouble(long peer, double value) {
        return set(peer, value);
    }

    @Implementation
    protected boolean SetBool(long peer, boolean value) {
        return set(peer, value);
    }

    @Implementation
    protected boolean SetRawData(long peer, MclRawData value) {
        return set(peer, ShadowMclRawData.bytes(value));
    }
}
