/*
 * Drives plugin functions by passing script lines to StandInEngine.call, then checks their effect
 * from two sides. On the engine side it reads lastErrorCode, lastErrorText and var. On the Android
 * side it reads Robolectric shadows of the application and main looper. Robolectric gives every
 * test a new application, so the @Before method must register the plugins on that application
 * before any call. Calls that wait on Android work, such as an activity result, run on a second
 * thread while the test plays the device's part.
 */
package com.evdazo.android.commonsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.device.ShadowClockAlarmManager;
import com.evdazo.util.ServiceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/** The CommonsPlugin functions, called by name through the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class CommonsPluginTest {

    private Application app;

    /** As in a fresh process, the plugins are built on this test's application. */
    @Before
    public void registerPlugins() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registration must happen before any StandInEngine.call in the test; the plugins are
        // built against this application, so calls would otherwise reach an earlier test's
        // context.
        PluginTestHost.registerPluginsOn(app);
    }

    @Test
    @Config(shadows = ShadowClockAlarmManager.class)
    public void pgdReadsTheClockLocalOrUtcAndReportsARefusedWrite() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A fixed five-hour offset makes local and UTC readings differ by 18,000,000 ms, so each
        // parse below only lands within five seconds of now if the matching zone was used.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            StandInEngine.call("PGD R $local");
            StandInEngine.call("PGD R $utc U");
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // The local reading is parsed in the default zone (GMT+05:00); read as UTC it would be
            // five hours off and fail the five-second bound.
            assertTrue(Math.abs(format.parse(StandInEngine.var("local")).getTime() - System.currentTimeMillis()) < 5000);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The same pattern, switched to UTC, must match the value written with the U option.
            assertTrue(Math.abs(format.parse(StandInEngine.var("utc")).getTime() - System.currentTimeMillis()) < 5000);
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails, or later tests would run in GMT+05:00.
            TimeZone.setDefault(zone);
        }

        // A write with a full yyyyMMddHHmmss value; under the ShadowClockAlarmManager set in
        // @Config the test expects it refused with code 1 and this text.
        StandInEngine.call("PGD W \"20200102030405\"");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Device time cannot be changed", StandInEngine.lastErrorText());
    }

    /** A service of this package, answering binds. */
    public static class EchoService extends Service {
        /**
         * Hands back a fresh Binder, so any bind to this service succeeds once the shadow knows
         * about it.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return new Binder();
        }
    }

    @Test
    public void bssStartsAServiceAndChecksItBindsWithinTwoSeconds() {
        // the device: once started, the service answers a bind with its binder
        ComponentName echo = new ComponentName(app, EchoService.class);
        // Registers the binder to return when something binds to this component, so the first BSS
        // call's bind succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(echo,
                Robolectric.buildService(EchoService.class).create().get().onBind(new Intent()));
        // The fourth argument carries ";" plus the service class name, and the last one is an
        // extra in name;type;value form, here a string extra tag with value t1.
        String bss = "BSS \"\" \"\" \"\" \";" + EchoService.class.getName() + "\" \"\" 0 \"tag;S;t1\"";

        StandInEngine.call(bss);
        assertEquals(0, StandInEngine.lastErrorCode());
        // The started intent must name the echo service and carry the tag extra parsed from
        // tag;S;t1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(echo, started.getComponent());
        assertEquals("t1", started.getStringExtra("tag"));

        // From here on, binds to the component fail, so the same call must report error 1 although
        // the service start itself is still issued.
        shadowOf(app).declareComponentUnbindable(echo);
        StandInEngine.call(bss);
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Service didn't start properly", StandInEngine.lastErrorText());
    }

    @Test
    public void bsbSendsABroadcastWithItsExtras() {
        // Collects every intent the receiver gets; with one BSB call exactly one entry is
        // expected.
        final List<Intent> received = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.evdazo.test.PING"));

        // Two extras in name;type;value form: colour as a string and count as an int, read back
        // below with getStringExtra and getIntExtra.
        StandInEngine.call("BSB \"com.evdazo.test.PING\" \"\" \"\" \"\" \"\" 0 \"colour;S;blue\" \"count;I;3\"");
        // Broadcasts are delivered on the main looper, so the receiver runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("blue", received.get(0).getStringExtra("colour"));
        assertEquals(3, received.get(0).getIntExtra("count", 0));
    }

    @Test
    public void barThenBsaWritesTheActivityResultIntoTheVariables() throws Exception {
        // Binds the result to variables: code and data, then each extra name with its type and
        // target variable, S for a string and IA for an int array.
        StandInEngine.call("BAR $code $data \"colour\" \"S\" $colour \"sizes\" \"IA\" $sizes");
        // BSA runs on its own thread so the test thread can drive ServiceActivity while the call
        // is outstanding; join below waits for the variables to be written.
        Thread script = new Thread(new Runnable() {
            @Override
            public void run() {
                StandInEngine.call("BSA \"com.evdazo.test.PICK\" \"\" \"\" \"\" \"\" 0 Y \"hint\" \"S\" \"pick one\"");
            }
        });
        script.start();

        // Polls up to 500 times, 10 ms apart (about five seconds), for the activity the script
        // thread starts.
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        // The started intent is ServiceActivity's; building and setting it up with that intent
        // makes it launch the requested action for a result.
        ShadowActivity serviceActivity = shadowOf(Robolectric.buildActivity(ServiceActivity.class, started).setup().get());
        // The intent ServiceActivity asked a result for must carry the BSA action and its hint
        // extra.
        Intent pick = serviceActivity.getNextStartedActivityForResult().intent;
        assertEquals("com.evdazo.test.PICK", pick.getAction());
        assertEquals("pick one", pick.getStringExtra("hint"));

        // Feeds the result back to ServiceActivity: RESULT_OK, a data URI and the two extras BAR
        // named.
        serviceActivity.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://colours/7")).putExtra("colour", "blue").putExtra("sizes", new int[]{1, 2}));
        // Bounded wait so a stuck script thread does not hang the test; the variables are checked
        // afterwards.
        script.join(5000);

        // RESULT_OK is -1 in Android, so the code variable reads "-1".
        assertEquals("-1", StandInEngine.var("code"));
        assertEquals("content://colours/7", StandInEngine.var("data"));
        assertEquals("blue", StandInEngine.var("colour"));
        // The int array {1, 2} is written as its items joined by a tab.
        assertEquals("1\t2", StandInEngine.var("sizes"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zbcWritesAQrCodeFileThatDecodesBackAndRejectsAnUnknownSymbology() throws Exception {
        // Writes a 200 by 200 QR code for the text "hello ZBC" with an 8 margin option to a path
        // under <MCL>.
        StandInEngine.call("ZBC QRC \"<MCL>/codes/qr.png\" PNG \"hello ZBC\" \"200;200\" \"MARGIN=8\"");
        assertEquals(0, StandInEngine.lastErrorCode());

        // GetFileLocation turns the <MCL> path into a real file path, so the file can be read back
        // with ImageIO.
        BufferedImage image = ImageIO.read(new File(MclEngineProxy.GetFileLocation("<MCL>/codes/qr.png")));
        assertEquals(200, image.getWidth());
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        // Decoding the pixels with ZXing must give the encoded text back.
        assertEquals("hello ZBC", new QRCodeReader().decode(bitmap).getText());

        // XYZ is not a known symbology, so the call must fail with code 1 and name the format in
        // its error text.
        StandInEngine.call("ZBC XYZ \"<MCL>/codes/bad.png\" PNG \"data\"");
        assertEquals(1, StandInEngine.lastErrorCode());
        assertEquals("Unsupported barcode format XYZ", StandInEngine.lastErrorText());
    }
}
