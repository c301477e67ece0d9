/*
 * Receives a source change as its number and name together, and mute and low-battery changes as
 * flags.
 */
package com.evdazo;

/**
 * Told of headset changes (IMclHeadsetManager.addHeadsetNotifier).
 */
public interface IMclHeadsetNotifier {

    void onAudioSourceChange(int source, String sourceName);

    void onHeadsetMute(boolean mute);

    void onHeadsetLowBattery(boolean low);
}
