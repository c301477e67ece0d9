/*
 * Fills four text views of the device_info layout once, at creation: the model from Build, the
 * serial number from the engine's SYS_ESN named variable, the engine version, and the display name
 * of the default locale's language. The values are not refreshed while the screen stays open.
 */
package com.evdazo.android.mcllauncher;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.agent.dev.R;

import java.util.Locale;

/**
 * The desktop menu's "Device info" screen: the device's model, serial number, engine version and
 * language.
 */
public class DeviceInfo extends AppLauncherActivityWithMenu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info);
        ((TextView) findViewById(R.id.device_model)).setText(Build.MODEL);
        ((TextView) findViewById(R.id.device_ssn)).setText(MclEngineProxy.GetNamedVariable("SYS_ESN"));
        ((TextView) findViewById(R.id.engineVersion)).setText(MclEngineProxy.GetVersion());
        ((TextView) findViewById(R.id.languageValue)).setText(Locale.getDefault().getDisplayLanguage());
    }
}
