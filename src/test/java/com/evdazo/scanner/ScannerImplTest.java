package com.evdazo.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.ellevio.lib.dev.ATScanManager;
import com.ellevio.lib.dev.barcode.motorola.MotorolaCommand;
import com.ellevio.lib.dev.barcode.motorola.type.SSIBarcodeType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIEventType;
import com.ellevio.lib.dev.barcode.motorola.type.SSIInverseType;
import com.ellevio.lib.dev.barcode.protocol.ProtocolMotorola;
import com.ellevio.lib.dev.event.ScanSSIEventListener;
import com.ellevio.lib.system.comm.IDevice;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamName;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValue;
import com.ellevio.lib.dev.barcode.motorola.param.SSIParamValueList;
import com.ellevio.lib.dev.barcode.params.ATScanSE4710Parameter;
import com.ellevio.lib.dev.barcode.type.BarcodeType;
import com.ellevio.lib.dev.barcode.type.EventType;
import com.ellevio.lib.dev.event.BarcodeEventListener;
import com.ellevio.lib.standin.Barcode;
import com.ellevio.lib.standin.DeviceStandIn;
import com.ellevio.lib.standin.MenuModule;
import com.ellevio.lib.standin.OpticonModule;
import com.ellevio.lib.standin.SsiModule;
import com.ellevio.lib.system.device.DeviceConfigManager;
import com.ellevio.lib.system.device.type.BarcodeModuleType;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** The built-in scanner as the engine's scanner users reach it, over simulated modules. */
@RunWith(RobolectricTestRunner.class)
public class ScannerImplTest {

    private static final String PORT = "/dev/ttyS3";

    private final List<String> results = new ArrayList<>();
    private int seen;
    private Activity activity;
    private AbstractScanner scanner;

    private final ScannerResultReceiver receiver = new ScannerResultReceiver() {
        @Override
        public boolean scanComplete(String barcode, ScannerSymbology symbology, String symbologyName) {
            results.add(symbology + ":" + barcode);
            return true;
        }

        @Override
        public Context getContext() {
            return activity;
        }
    };

    @Before
    public void setUp() {
        ShadowBuild.setModel("AT911N");
        DeviceStandIn.reset();
        ATScanManager.finish();
        AbstractScanner.setScanner(null);
        DeviceConfigManager.getInstance().setBarcodeType(BarcodeModuleType.None);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (scanner != null) scanner.release();
        AbstractScanner.setScanner(null);
        DeviceStandIn.reset();
    }

    @Test
    public void detectsTheSe4710AndSavesIt() throws Exception {
        DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        assertEquals(BarcodeModuleType.AT2D4710M_1, DeviceConfigManager.getInstance().getBarcodeType());
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "deviceconfig/device.properties"))) {
            saved.load(in);
        }
        assertEquals("3", saved.getProperty("barcode.type"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void scanReturnsDataAndSymbologyOfTheBarcodeInFront() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        module.present(new Barcode(Barcode.Symbology.CODE128, "ABC-123"));
        scan(profile(ScannerSymbology.Code128));
        assertEquals("Code128:ABC-123", awaitResult());
    }

    @Test
    public void doScanReceiverGetsTheBarcode() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        module.present(new Barcode(Barcode.Symbology.CODE128, "DIRECT-1"));
        scanner.doScan(receiver, profile(ScannerSymbology.Code128));
        assertEquals("Code128:DIRECT-1", awaitResult());
    }

    @Test
    public void profileDisablingASymbologyReachesTheSe4710() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        ScannerProfile qrOnly = profile(ScannerSymbology.QRCode);
        module.present(new Barcode(Barcode.Symbology.CODE128, "REFUSED"));
        scan(qrOnly);
        assertNull(awaitResult());
        assertEquals(Integer.valueOf(0), module.param(0x08)); // Code 128 parameter
        module.present(new Barcode(Barcode.Symbology.QRCODE, "https://127.0.0.1/q"));
        scan(qrOnly);
        assertEquals("QRCode:https://127.0.0.1/q", awaitResult());
    }

    @Test
    public void sameScanAndProfileOnTheIt5x80() {
        MenuModule module = DeviceStandIn.attach(PORT, new MenuModule(MenuModule.Engine.IT5180));
        DeviceConfigManager.getInstance().setBarcodeType(BarcodeModuleType.AT2D5X80I_1);
        resume();
        ScannerProfile code128Only = profile(ScannerSymbology.Code128);
        module.present(new Barcode(Barcode.Symbology.EAN13, "4006381333931"));
        scan(code128Only);
        assertNull(awaitResult());
        assertEquals("0", module.menuValue("E13ENA"));
        module.present(new Barcode(Barcode.Symbology.CODE128, "IT-5180"));
        scan(code128Only);
        assertEquals("Code128:IT-5180", awaitResult());
    }

    @Test
    public void sameScanAndProfileOnTheMdi3x00() {
        OpticonModule module = DeviceStandIn.attach(PORT, new OpticonModule());
        DeviceConfigManager.getInstance().setBarcodeType(BarcodeModuleType.AT2DMDI3x00);
        resume();
        ScannerProfile code128Only = profile(ScannerSymbology.Code128);
        module.present(new Barcode(Barcode.Symbology.CODE39, "OFF39"));
        scan(code128Only);
        assertNull(awaitResult());
        assertFalse(module.isEnabled(Barcode.Symbology.CODE39));
        module.present(new Barcode(Barcode.Symbology.CODE128, "MDI-3100"));
        scan(code128Only);
        assertEquals("Code128:MDI-3100", awaitResult());
    }

    @Test
    public void cancelStopsAPendingScan() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        scan(profile(ScannerSymbology.Code128));
        scanner.cancelScan(true);
        module.present(new Barcode(Barcode.Symbology.CODE128, "TOO-LATE"));
        assertNull(awaitResult());
    }

    @Test
    public void noModuleShowsTheDeviceErrorDialog() {
        resume();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Device Error", dialog.getTitle().toString());
        assertEquals(BarcodeModuleType.None, DeviceConfigManager.getInstance().getBarcodeType());
    }

    @Test
    public void triggerKeysAreRecognised() {
        DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        assertTrue(scanner.isScanTriggered(KeyEvent.KEYCODE_F7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F7)));
        assertTrue(scanner.isScanTriggered(32802, null));
        assertFalse(scanner.isScanTriggered(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void shutdownFinishesTheScanManager() {
        DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        assertTrue(DeviceStandIn.isPowered(DeviceStandIn.POWER_2D_BARCODE));
        activity.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceStandIn.isPowered(DeviceStandIn.POWER_2D_BARCODE));
        scanner = null;
    }

    @Test
    public void anotherUserLettingGoLeavesTheScannerRunning() {
        DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        assertNotNull(ATScanManager.getInstance(activity));
        ATScanManager.onDestroy();
        assertTrue(DeviceStandIn.isPowered(DeviceStandIn.POWER_2D_BARCODE));
        scanner.release();
        assertFalse(DeviceStandIn.isPowered(DeviceStandIn.POWER_2D_BARCODE));
        scanner = null;
    }

    @Test
    public void illuminationPowerLevelDoesNotShiftTheParametersAfterIt() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        ATScanSE4710Parameter param = (ATScanSE4710Parameter) ATScanManager.getInstance(activity).getParameter();
        assertTrue(param.setParams(new SSIParamValueList(
                new SSIParamValue(SSIParamName.IlluminationPowerLevel, 5),
                new SSIParamValue(SSIParamName.Code128, false))));
        assertEquals(Integer.valueOf(0), module.param(0x08)); // Code 128 parameter
        assertEquals(Integer.valueOf(5), module.param(0x2CC));
        ATScanManager.onDestroy();
    }

    @Test
    public void softwareDecoderJoinsATwoPacketResultWithoutNulCharacters() {
        List<String> got = new ArrayList<>();
        ATScanSE4710Parameter param = new ATScanSE4710Parameter(new BarcodeEventListener() {
            @Override public void onStateChanged(EventType type) { }
            @Override public void onDecodeEvent(BarcodeType type, String data) { got.add(type.name() + ":" + data); }
        }, true, activity);
        // Code 128 (0x03) in 2 packets, each [2 bytes, nb, 1 byte] then nb - 1 payload bytes
        byte[] data = {0x03, 2, 0, 0, 4, 0, 'A', 'B', 'C', 0, 0, 3, 0, 'D', 'E'};
        param.onDecodeComplete(0x99, data.length, data, null);
        assertEquals(Collections.singletonList("Code128:ABCDE"), got);
    }

    @Test
    public void se955ScansAndIsSetToReadNormalAsWellAsInverseBarcodes() {
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE955));
        DeviceConfigManager.getInstance().setBarcodeType(BarcodeModuleType.AT1D955M_1);
        resume();
        module.present(new Barcode(Barcode.Symbology.CODE128, "SE-955"));
        scan(profile(ScannerSymbology.Code128));
        assertEquals("Code128:SE-955", awaitResult());
        assertEquals(Integer.valueOf(SSIInverseType.InverseAutodetect.getCode()), module.param(0x24A)); // 1D inverse
    }

    @Test
    public void resultInSeveralPacketsArrivesWholeAndReleasingTheScannerEndsItsProtocolThreads() throws InterruptedException {
        Set<Thread> before = protocolThreads();
        SsiModule module = DeviceStandIn.attach(PORT, new SsiModule(SsiModule.Engine.SE4710));
        resume();
        StringBuilder text = new StringBuilder();
        while (text.length() < 600) text.append("0123456789");
        module.present(new Barcode(Barcode.Symbology.QRCODE, text.toString()));
        scan(profile(ScannerSymbology.QRCode));
        assertEquals("QRCode:" + text, awaitResult());

        Set<Thread> started = protocolThreads();
        started.removeAll(before);
        assertFalse(started.isEmpty());
        scanner.release();
        scanner = null;
        for (Thread thread : started) {
            thread.join(2000);
            assertFalse(thread.getClass().getName(), thread.isAlive());
        }
    }

    @Test
    public void decodeArrivingInPlaceOfACommandsAckReleasesTheSenderAndIsAcknowledged() throws Exception {
        ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        PipedOutputStream toHost = new PipedOutputStream();
        PipedInputStream hostInput = new PipedInputStream(toHost);
        List<String> decoded = Collections.synchronizedList(new ArrayList<>());
        ProtocolMotorola protocol = new ProtocolMotorola(new IDevice() {
            @Override public boolean isAvailable() { return true; }
            @Override public boolean isConnected() { return true; }
            @Override public boolean connect() { return true; }
            @Override public void disconnect() { }
            @Override public InputStream getInputStream() { return hostInput; }
            @Override public OutputStream getOutputStream() { return fromHost; }
        }, new ScanSSIEventListener() {
            @Override public void onScannerEvent(SSIEventType type) { }
            @Override public void onDecodeEvent(SSIBarcodeType type, char prefix, String data) { decoded.add(data); }
        });
        protocol.start();
        Thread sender = new Thread(() -> protocol.sendPacket(MotorolaCommand.BEEP, new byte[] { 1 }));
        sender.start();
        while (fromHost.size() < 8) Thread.sleep(10); // wake-up byte, then the 7-byte BEEP frame
        // DECODE_DATA from the decoder: Code 128, code ID 'j', "OK"; checksum makes the 16-bit sum 0
        byte[] frame = {8, (byte) 0xF3, 0, 0, 0x03, 'j', 'O', 'K', 0, 0};
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += frame[i] & 0xFF;
        frame[8] = (byte) (-sum >> 8);
        frame[9] = (byte) -sum;
        toHost.write(frame);
        toHost.flush();
        sender.join(2000);
        assertFalse(sender.isAlive());
        for (int i = 0; i < 200 && fromHost.size() < 8 + 7; i++) Thread.sleep(10);
        byte[] sent = fromHost.toByteArray();
        assertEquals(8 + 7, sent.length); // wake-up byte and the ACK frame (length 4, opcode 0xD0) follow
        assertEquals((byte) 0xD0, sent[10]);
        assertEquals(Collections.singletonList("OK"), decoded);
        protocol.stop();
    }

    private static Set<Thread> protocolThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(ProtocolMotorola.class.getName() + "$")) threads.add(thread);
        }
        return threads;
    }

    private void resume() {
        scanner = AbstractScanner.getScanner();
        assertNotNull(scanner);
        scanner.resume(activity);
    }

    private static ScannerProfile profile(ScannerSymbology... symbologies) {
        ScannerProfile profile = new ScannerProfile("test");
        for (ScannerSymbology symbology : symbologies) profile.addEnabledSymbology(symbology);
        return profile;
    }

    private void scan(ScannerProfile profile) {
        scanner.prepareForScan(receiver, profile);
        scanner.doScan(receiver, profile);
    }

    /** Runs the main looper until a new result arrives (returned) or a second has passed (null). */
    private String awaitResult() {
        int before = seen;
        for (int i = 0; i < 100 && results.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        seen = results.size();
        return seen > before ? results.get(seen - 1) : null;
    }
}
