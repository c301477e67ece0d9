/*
 * Holds only the beep play mode used by MclAudioService.Beep.
 */
package com.evdazo;

/**
 * The engine's audio service.
 */
public interface IMclAudioService {

    /**
     * How a beep is played.
     */
    enum PlayBeepMode {
        pbmBackground
    }
}
