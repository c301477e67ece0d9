/*
 * Registers one receiver on the application context for power-connected, power-disconnected and
 * battery-low broadcasts. enable and disable are synchronized and do nothing when already in that
 * state, so the static instance is registered at most once and unregistered before it is cleared.
 * Each broadcast plays one tone on the notification stream.
 */
package com.evdazo.android.mcllauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.evdazo.android.MclAndroidApplication;

/**
 * Battery feedback (parameter PowerManager.BatteryFeedback.Enabled): while enabled, a short tone
 * is played when power is connected or disconnected and when the battery gets low.
 */
public class BatteryWatcher extends BroadcastReceiver {

    private static BatteryWatcher INSTANCE = null;

    public static synchronized void enable() {
        if (INSTANCE == null) {
            INSTANCE = new BatteryWatcher();
            IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            MclAndroidApplication.getAppContext().registerReceiver(INSTANCE, filter);
        }
    }

    public static synchronized void disable() {
        if (INSTANCE != null) {
            MclAndroidApplication.getAppContext().unregisterReceiver(INSTANCE);
            INSTANCE = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Low battery gets the negative tone; both power changes share the acknowledgement tone.
        int tone = Intent.ACTION_BATTERY_LOW.equals(intent.getAction()) ? ToneGenerator.TONE_PROP_NACK
                : ToneGenerator.TONE_PROP_ACK;
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(tone, 300);
        // The generator is released 400 ms later on the main looper, which leaves the 300 ms tone
        // time to finish before its native resources are freed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneGenerator.release();
            }
        }, 400);
    }
}
