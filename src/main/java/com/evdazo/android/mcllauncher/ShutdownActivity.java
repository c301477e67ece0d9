/*
 * Only inflates the shutdown layout; it has no behaviour of its own and keeps no state across
 * recreation.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown by the desktop when the device shuts down (ACTION_SHUTDOWN), in place of the desktop.
 */
public class ShutdownActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown);
    }
}
