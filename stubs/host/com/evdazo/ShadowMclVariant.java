/*
 * Stand-in for the native engine: runs in place of MclVariant's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MclVariant.class)
public class ShadowMclVariant {

    static boolean set(long peer, Object value) {
        StandInEngine.<StandInEngine.Holder>state(peer).value = value;
        return true;
    }

    static Object get(long peer) {
        Object value = StandInEngine.<StandInEngine.Holder>state(peer).value;
        if (value == null) {
            throw new IllegalStateException("The variant holds no value");
        }
        return value;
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

    @Implementation
    protected String GetAsIMclString(long peer) {
        return StandInEngine.asString(get(peer));
    }

    @Implementation
    protected long GetAsLong(long peer) {
        return StandInEngine.asLong(get(peer));
    }

    @Implementation
    protected boolean GetAsBool(long peer) {
        return StandInEngine.asBool(get(peer));
    }

    @Implementation
    protected double GetAsDouble(long peer) {
        return StandInEngine.asDouble(get(peer));
    }

    @Implementation
    protected char GetAsByte(long peer) {
        String s = StandInEngine.asString(get(peer));
        return s.isEmpty() ? 0 : s.charAt(0);
    }
}
