/*
 * Builds the real DesktopActivity under Robolectric with native graphics and checks the toolbar
 * that activity shows: the clock, the title, the battery, Wi-Fi, scanner and help indicators, and
 * the dialogs they open. It also checks standalone widgets drawn into bitmaps, and font lookup.
 * System state is set through Robolectric shadows and settings, and each change is followed by
 * idle(), which advances the main looper 2 s so the indicators' polling picks it up. Private
 * static fields such as the bitmap state tables and cached flags are read or reset by reflection,
 * because tests in one JVM share them.
 */
package com.evdazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.android.agent.BackgroundEngineApp;
import com.evdazo.android.agent.BackgroundEngineHelper;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** The toolbar of the desktop and the widgets and dialogs it opens, as the app builds them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarWidgetsTest {

    private Application app;
    private DesktopActivity desktop;
    private MclToolBar1 toolbar;

    @Before
    public void startDesktop() {
        app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted before callbackSdCardReady, and the battery broadcast
        // is sent before the activity is built, so the toolbar starts with a known state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BackgroundEngineApp) app).callbackSdCardReady();
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        toolbar = desktop.findViewById(com.evdazo.android.mcllauncher.R.id.toolbar);
    }

    @Test
    public void toolbarShowsTimeInEngineHourFormatAndFollowsBattery() throws Exception {
        // The 24-hour setting is written and the static format cache is cleared; the activity is
        // rebuilt because the toolbar reads the format when it is created.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        field(MclToolBar1.class, "cachedDefaultTimeFormat").set(null, null);
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        toolbar = desktop.findViewById(com.evdazo.android.mcllauncher.R.id.toolbar);
        // The pattern accepts only 24-hour HH:mm text, for example 17:05.
        assertTrue(child(toolbar, MclClock.class).getText().toString().matches("[0-2]\\d:[0-5]\\d"));
        TextView title = child(toolbar, TextView.class);
        title.performClick(); // system name, then the date in the launcher's pattern
        // The expected text is today's date in the default locale's LONG style, computed in the
        // same way here.
        assertEquals(java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(new Date()), title.getText().toString());

        MclBatteryIndicator indicator = child(toolbar, MclBatteryIndicator.class);
        // Indicators show shared bitmaps from a static table, so assertSame compares identity. In
        // this test, 5 % while discharging selects states[1], and 5 % while charging selects
        // states[10].
        Bitmap[] states = (Bitmap[]) field(MclBatteryIndicator.class, "BATTERY_STATES").get(null);
        app.sendStickyBroadcast(battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertSame(states[1], bitmapOf(indicator));
        app.sendStickyBroadcast(battery(5, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertSame(states[10], bitmapOf(indicator));
    }

    @Test
    public void networkIndicatorFollowsWifiChange() throws Exception {
        MclWifiIndicator indicator = child(toolbar, MclWifiIndicator.class);
        Bitmap[] states = (Bitmap[]) field(MclWifiIndicator.class, "WIFI_STATES").get(null);
        // An RSSI of -70 dBm selects states[4] and -50 dBm selects states[6], with the connection
        // letter "W" for Wi-Fi.
        connectWifi(-70);
        assertSame(states[4], bitmapOf(indicator));
        assertEquals("W", field(MclWifiIndicator.class, "connectionTypeLetter").get(indicator));
        connectWifi(-50);
        assertSame(states[6], bitmapOf(indicator));
    }

    @Test
    public void networkInfoDialogListsTheInterfaceAddress() throws Exception {
        connectWifi(-50);
        child(toolbar, MclWifiIndicator.class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MclNetworkInfoDialog);
        assertEquals("WIFI", ((TextView) dialog.findViewById(R.id.connectionTypeValue)).getText().toString());
        assertEquals("depot", ((TextView) dialog.findViewById(R.id.wifiSSIDValue)).getText().toString());
        // The IP shown must parse and belong to a real, non-loopback interface of this machine.
        InetAddress address = InetAddress.getByName(((TextView) dialog.findViewById(R.id.ipValue)).getText().toString());
        assertTrue(!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null);
    }

    @Test
    public void scannerPairingDialogShowsCodeOfThePairingString() throws Exception {
        // a toolbar of the engine process, where the scanner indicator is shown
        ActivityManager.RunningAppProcessInfo engine = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":engineProcess", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(engine));
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_address", "00:11:22:AA:BB:CC");
        // NamedVariableProvider is a singleton shared by all tests, so the scanner state is reset
        // in finally.
        NamedVariableProvider.getInstance().setSerialScannerState(1, true);
        try {
            SerialScannerIndicator indicator = child(new MclToolBar1(desktop), SerialScannerIndicator.class);
            assertEquals(View.VISIBLE, indicator.getVisibility());
            indicator.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof SerialScannerPairingDialog);
            // The Code 128 bitmap is read back with ZXing from its ARGB pixels, which proves the
            // barcode holds the pairing string.
            Bitmap code = bitmapOf(dialog.findViewById(R.id.code128));
            int[] pixels = new int[code.getWidth() * code.getHeight()];
            code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
            assertEquals("B001122AABBCC", text); // FNC3 + "B" + the Bluetooth address; the reader drops FNC3
        } finally {
            NamedVariableProvider.getInstance().setSerialScannerState(0, false);
        }
    }

    @Test
    public void helpIndicatorOpensTheHelpBoxOnTheDesktop() throws Exception {
        // the engine start gives the admin script's project, which the desktop shows
        ((AtomicBoolean) field(BackgroundEngineHelper.class, "ENGINE_STARTED").get(null)).set(false);
        Robolectric.buildService(BackgroundEngineService.class).create();
        idle();
        // The help text is set on the static field before the click, because the dialog shows it
        // in its body.
        NamedVariableProvider.helpMessage = "Scan the pallet label";
        toolbar.setHelpVisible(true);
        child(toolbar, MclHelpIndicator.class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HelpDialog);
        assertEquals("Scan the pallet label", ((TextView) dialog.findViewById(R.id.body)).getText().toString());
    }

    @Test
    public void calibrationGaugeFollowsSetValue() {
        MclCalibrationGauge gauge = new MclCalibrationGauge(desktop, null);
        int width = desktop.getResources().getDimensionPixelSize(R.dimen.gauge_width);
        int height = desktop.getResources().getDimensionPixelSize(R.dimen.slider_height);
        // The gauge is measured and laid out at exactly the dimension resources, so the pixel
        // positions below map to values.
        gauge.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        gauge.layout(0, 0, width, height);

        // At 25 of 100 the fill ends at a quarter of the width: 4 px left of width/4 is blue and 8
        // px right of it is white.
        gauge.setValue(25);
        Bitmap quarter = draw(gauge, width, height);
        assertEquals(Color.BLUE, quarter.getPixel(width / 4 - 4, height / 2));
        assertEquals(Color.WHITE, quarter.getPixel(width / 4 + 8, height / 2));

        // Values above 100 are clamped, so 150 reads back as 100 and fills up to 8 px from the
        // right edge.
        gauge.setValue(150); // clamped to the maximum
        assertEquals(100f, gauge.getValue(), 0f);
        assertEquals(Color.BLUE, draw(gauge, width, height).getPixel(width - 8, height / 2));
    }

    @Test
    public void fontFileIsFoundByItsFamilyName() throws Exception {
        // The font is copied under a neutral name, so only its family name inside the file can
        // match "DejaVu Sans Mono".
        File dir = new File(FileUtils.getMclFontDirectoryPath());
        dir.mkdirs();
        // a copy of a TrueType font of this machine, under a file name that does not name it
        try (InputStream font = getClass().getResourceAsStream("DejaVuSansMono-Oblique.ttf")) {
            Files.copy(font, new File(dir, "f1.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FontLibrary.loadFontsFromDir(dir.getPath());

        Paint paint = new Paint();
        paint.setTypeface(FontLibrary.getTypeface("DejaVu Sans Mono", false, true));
        float arvo = paint.measureText("Evdazo toolbar");
        paint.setTypeface(FontLibrary.getTypeface("NoSuchFamily", false, true));
        // An unknown family falls back to another typeface, so the two widths of the same text
        // must differ by more than half a pixel.
        assertNotEquals(paint.measureText("Evdazo toolbar"), arvo, 0.5f);
    }

    @Test
    public void voiceGaugeAndVoiceNotifierDrawTheirArt() {
        View[] widgets = {new VoiceGauge(desktop), new MclVoiceNotifier(desktop)};
        for (View widget : widgets) {
            widget.measure(View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, 32, 32);
            // A fully opaque centre pixel (alpha 255) in a 32 by 32 draw shows that each widget
            // painted something there.
            assertEquals(255, Color.alpha(draw(widget, 32, 32).getPixel(16, 16)));
        }
    }

    /**
     * Makes Wi-Fi the connected active network, gives the WifiInfo the RSSI and the SSID "depot",
     * then advances the looper so the indicator polls it.
     */
    private void connectWifi(int rssi) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setSSID("depot");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        idle();
    }

    /**
     * EXTRA_SCALE is 100, so level reads directly as a percentage.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /** The indicators poll every 2 s. */
    private static void idle() {
        // idleFor moves the looper clock forward 2 s and runs everything due, which covers one
        // polling round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The view must already be measured and laid out; it is drawn into a new ARGB_8888 bitmap of
     * the given size.
     */
    private static Bitmap draw(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Bitmap bitmapOf(View image) {
        // Expects an ImageView holding a BitmapDrawable; any other view or drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /**
     * Searches only the direct children and returns the first instance of the type; when none
     * matches it fails the test with the group named.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + group);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and setAccessible opens
        // private ones for get and set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
