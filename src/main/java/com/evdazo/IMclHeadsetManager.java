/*
 * Reports the current audio source as a number and a name, plus its mute and low-battery state,
 * and accepts notifiers for changes.
 */
package com.evdazo;

/**
 * The headset (audio source) state, registered with MclEngineProxy.RegisterHeadsetManager.
 */
public interface IMclHeadsetManager {

    void addHeadsetNotifier(IMclHeadsetNotifier notifier);

    /**
     * @return 0 internal, 1 wired, 2 Bluetooth hands-free
     */
    int getSource();

    boolean isBatteryLow();

    boolean isMute();

    String getSourceName();
}
