/*
 * Stand-in for the native engine: runs in place of MclAudioService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The stand-in has no sound output: a beep plays nothing. */
@Implements(MclAudioService.class)
public class ShadowMclAudioService {

    @Implementation
    protected boolean Beep(long peer, int frequencyHz, int durationMs, int count, IMclAudioService.PlayBeepMode mode) {
        return false;
    }
}
