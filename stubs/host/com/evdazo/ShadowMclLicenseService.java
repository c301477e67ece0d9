/*
 * Stand-in for the native engine: runs in place of MclLicenseService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in holds no licence: every licence flag reads as absent, and it grants nothing. */
@Implements(MclLicenseService.class)
public class ShadowMclLicenseService {

    @Implementation
    protected String GetValue(long peer, String theSection, String theIdentifier) {
        return null;
    }

    @Implementation
    protected long GetLongValue(long peer, String theSection, String theIdentifier, long theDefault) {
        return theDefault;
    }

    @Implementation
    protected boolean GetBoolValue(long peer, String theSection, String theIdentifier, boolean theDefault) {
        return false;
    }
}
