/*
 * Mirrors the device audio helper for a Bluetooth headset, except that setting the input gain also
 * takes a waitOnResponse flag and there is no default-gain query.
 */
package com.evdazo;

/**
 * Volume and microphone gain of a Bluetooth headset, registered with
 * MclEngineProxy.RegisterMclBtAudioHelper.
 */
public interface IMclBtAudioService {

    long getVolume();

    boolean setVolume(long value);

    boolean stepUpVolume();

    boolean stepDownVolume();

    boolean setAudioInputGainDB(double gainDB, boolean waitOnResponse);

    double getAudioInputGainDB();

    int getVolumeStep();

    boolean setVolumeStep(int step);

    int getVolumeMaxStep();
}
