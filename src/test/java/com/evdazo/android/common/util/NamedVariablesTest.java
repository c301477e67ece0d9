/*
 * Checks the engine's named variables against device state faked through Robolectric shadows.
 * start() rebuilds a fresh process: it sets an Android ID, clears NamedVariableProvider's and
 * MclEngineProxyHelper's singletons, resets the engine-started flag, and repeats the storage-ready
 * and service-create start-up. Without that reset, each test would run on the registration left by
 * the previous one. Reads through StandInEngine.var go to getters that query the shadows at that
 * moment. Writes through setVar can act on the device, for example starting or stopping the
 * location service. The headset test instead starts the engine through MclEngineProxy.Initialize,
 * as a runtime would.
 */
package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.StandInEngine;
import com.evdazo.android.agent.BackgroundEngineApp;
import com.evdazo.android.agent.BackgroundEngineHelper;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.service.MclTerminalService;
import com.evdazo.util.Connectivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tests rely on start() having registered the variables; none of them registers anything itself.
 */
@RunWith(RobolectricTestRunner.class)
public class NamedVariablesTest {

    private Application app;

    /**
     * The app starts as a fresh process on a device with an id: its storage-ready callback reads
     * the device, the service start registers the named variables with the engine.
     */
    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c9d3b7f2e41");
        ReflectionHelpers.setStaticField(NamedVariableProvider.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(MclEngineProxyHelper.class, "INSTANCE", null);
        // The flag is set back to false instead of being replaced, because the code shares this
        // AtomicBoolean instance.
        ReflectionHelpers.<AtomicBoolean>getStaticField(BackgroundEngineHelper.class, "ENGINE_STARTED").set(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BackgroundEngineApp) app).callbackSdCardReady();
        Robolectric.buildService(BackgroundEngineService.class).create();
        // Lets the start-up work posted by the service finish before any variable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void engineReadsDeviceValuesThroughTheGettersAndWritesThroughASetter() {
        assertEquals("5a1e0c9d3b7f2e41", StandInEngine.var("SYS_USN"));

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The level is scaled to a percentage: 45 of a scale of 50 gives 45 * 100 / 50 = 90.
        assertEquals("90", StandInEngine.var("POWER_BATTERY_LEVEL"));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Depot");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("Depot", StandInEngine.var("WIFI_SSID"));
        // Compared against Connectivity's own IPv4 lookup, because the address depends on the host
        // running the test.
        assertEquals(Connectivity.getIPAddress(true), StandInEngine.var("NET_IP_V4"));
        assertEquals("N", StandInEngine.var("RFID_CONNECTED")); // no RFID add-on

        // Round trips through the setters show that a written value is what the matching getter
        // returns afterward.
        StandInEngine.setVar("VOICE_TTS_SPEED", "150");
        assertEquals("150", StandInEngine.var("VOICE_TTS_SPEED"));
        StandInEngine.setVar("SYS_ID_NAME", "Truck 7");
        assertEquals("Truck 7", StandInEngine.var("SYS_ID_NAME"));
    }

    @Test
    public void gpsEnableStartsTheLocationServiceWhoseFixShowsInTheGpsVariables() {
        // The GPS feature and an enabled GPS provider are both needed before GPS_ENABLE=Y does
        // anything.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        StandInEngine.setVar("GPS_ENABLE", "Y");
        Intent started;
        // Skips the other services the start-up launched until it reaches one under the
        // BestLocationProvider name. The assertion after the loop then requires that service to be
        // the agent variant.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().startsWith(BestLocationProvider.class.getName()));
        assertEquals(BestLocationProviderAgent.class.getName(), started.getComponent().getClassName());
        // Robolectric records service starts without running them, so the agent is built and given
        // its start command here by hand.
        Robolectric.buildService(BestLocationProviderAgent.class, started).create().startCommand(0, 1);
        assertEquals("Y", StandInEngine.var("GPS_ENABLE"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5f);
        fix.setSpeed(10f);
        fix.setBearing(30f);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        fix.setExtras(extras);
        // The fix reaches the listener the agent registered. The idle runs the main-looper work
        // that turns it into variable values.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("48.856600", StandInEngine.var("GPS_LATITUDE"));
        assertEquals("2.352200", StandInEngine.var("GPS_LONGITUDE"));
        assertEquals("gps", StandInEngine.var("GPS_PROVIDER"));
        // Speed is converted from m/s to km/h: 10 * 3.6 = 36.00, with two decimals.
        assertEquals("36.00", StandInEngine.var("GPS_SPEED_Kph"));
        assertEquals("7", StandInEngine.var("GPS_SATCOUNT"));
        assertEquals("Y", StandInEngine.var("GPS_VALID"));
        // A bearing of 30 degrees falls in the NE sector.
        assertEquals("NE", StandInEngine.var("GPS_COMPASS"));
        assertTrue(Math.abs(Float.parseFloat(StandInEngine.var("GPS_MAGVAR"))) < 10f); // Paris declination, not ~48 µT
        String[] gpsData = StandInEngine.var("GPS_DATA").split(";");
        // In GPS_DATA, index 10 holds speed in mph, 10 * 2.23694 rounded to 22.37, and index 12
        // holds the compass point.
        assertEquals("22.37", gpsData[10]); // 10 m/s in mph
        assertEquals("NE", gpsData[12]);

        StandInEngine.setVar("GPS_ENABLE", "N");
        // Setting GPS_ENABLE to N stops the same agent service that enabling started.
        assertEquals(BestLocationProviderAgent.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * A runtime (not the agent, which starts the engine without audio) gets the headset manager at
     * Initialize and registers it with its project; the paired headset then shows in AUDIO_BTH_*.
     */
    @Test
    public void headsetVariablesFollowAConnectedHeadset() {
        BluetoothDevice headsetDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(headsetDevice).setName("HS3100");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(headsetDevice);
        // The headset proxy, SCO availability and the Bluetooth.Headset.Supported parameter are
        // all set before Initialize, which is where the headset manager is obtained.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        MclEngineProxy.GetParameterService().Set("Bluetooth.Headset.Supported", true);
        // Clears the initialised flag so that Initialize does its set-up again in this process
        // instead of returning early.
        ReflectionHelpers.setStaticField(MclEngineProxy.class, "isInitialized", false);
        MclEngineProxy.Initialize(app, new MclTerminalService(app), app.getAssets(), app.getApplicationInfo().dataDir, "en", 1, false, "", app);
        MclEngineProxy.SetupEnvironment(app.getFilesDir().getPath(), null);
        // Lets the profile proxy connection and registration posted during set-up run before the
        // variables are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("HS3100", StandInEngine.var("AUDIO_BTH_NAME"));
        assertEquals("00:11:22:33:AA:BB", StandInEngine.var("AUDIO_BTH_MAC"));
        // With no battery event received yet, the level reads as an empty string.
        assertEquals("", StandInEngine.var("AUDIO_BTH_BATTERY_LEVEL"));

        Bundle event = new Bundle();
        event.putString(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "XHSTBATSOC");
        // The vendor command XHSTBATSOC carries the charge as its second argument, 20, which
        // becomes AUDIO_BTH_BATTERY_LEVEL "20". The manager also treats that level as low.
        event.putSerializable(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{"XHSTBATSOC", 20});
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT).putExtras(event)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + 0xe0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", StandInEngine.var("AUDIO_BTH_BATTERY_LEVEL"));
        assertTrue(MclEngineProxy.getHeadsetManager().isBatteryLow());

        // A disconnected state clears the headset, so AUDIO_BTH_NAME goes back to empty.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", StandInEngine.var("AUDIO_BTH_NAME"));
    }
}
