/*
 * Wraps a native peer pointer and forwards Beep to a native method, passing the peer first so the
 * native side knows which service instance to use.
 */
package com.evdazo;

/**
 * Java handle over the engine's audio service (MclEngineProxy.GetAudioService).
 */
public class MclAudioService implements IMclAudioService {

    private long m_Peer;

    MclAudioService(long peer) {
        m_Peer = peer;
    }

    public boolean Beep(int frequencyHz, int durationMs, int count, PlayBeepMode mode) {
        return Beep(m_Peer, frequencyHz, durationMs, count, mode);
    }

    private native boolean Beep(long peer, int frequencyHz, int durationMs, int count, PlayBeepMode mode);
}
