/*
 * Exposes the device volume both as a long value and as integer steps up to getVolumeMaxStep, plus
 * the microphone gain in decibels; setters report success as a boolean.
 */
package com.evdazo;

/**
 * Volume and microphone gain of the device's audio.
 */
public interface IMclAudioHelper {

    long getVolume();

    boolean setVolume(long volume);

    boolean stepUpVolume();

    boolean stepDownVolume();

    int getVolumeStep();

    boolean setVolumeStep(int volume);

    int getVolumeMaxStep();

    double getAudioInputGainDB();

    double getAudioMaxInputGainDB();

    double getDefaultLinearGainDB();

    boolean setAudioInputGainDB(double gain);
}
