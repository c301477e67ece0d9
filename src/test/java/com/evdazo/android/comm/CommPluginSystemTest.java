package com.evdazo.android.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evdazo.StandInEngine;
import com.evdazo.android.PluginTestHost;
import com.evdazo.android.agent.BackgroundEngineService;
import com.evdazo.android.comm.logservice.LogForwarder;
import com.evdazo.android.service.activitywrapper.ExternalActivityWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The comm plugin's phone, Bluetooth and beacon functions (CPD, CBP, ZBI) over Robolectric's
 * shadows, and the log forwarder service relaying records from a local producer to an HTTP collector.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginTestHost.AgentApp.class)
public class CommPluginSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackgroundEngineService host;

    @Before
    public void setUp() throws Exception {
        CommPluginDeviceTest.loadPluginsOn(CommPluginDeviceTest.agentService());
        host = CommPluginDeviceTest.host;
    }

    @After
    public void tearDown() throws Exception {
        CommPluginDeviceTest.loadPluginsOn(null);
    }

    /** Runs a step on another thread once the engine call is waiting for it. */
    private static void whenReady(java.util.function.BooleanSupplier ready, Runnable step) {
        new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (!ready.getAsBoolean() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            step.run();
        }).start();
    }

    @Test
    public void cpdCallsOrDialsWhenThereIsASim() throws Exception {
        TelephonyManager telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        StandInEngine.call("CPD \"5551234\"");
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent call = startedThroughTheWrapper("CPD \"5551234\"");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertTrue(Arrays.asList(host.getPackageManager().getPackageInfo(host.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        assertEquals(Intent.ACTION_DIAL, startedThroughTheWrapper("CPD \"5551234\" N").getAction());
    }

    /**
     * Runs the script line while the wrapper activity that the agent's service starts comes up:
     * returns what the wrapper started for a result, once that result is in.
     */
    private Intent startedThroughTheWrapper(String line) {
        AtomicReference<Intent> started = new AtomicReference<>();
        whenReady(() -> shadowOf(host.getApplication()).peekNextStartedActivity() != null,
                () -> new Handler(Looper.getMainLooper()).post(() -> {
                    ExternalActivityWrapper wrapper = Robolectric.buildActivity(ExternalActivityWrapper.class,
                            shadowOf(host.getApplication()).getNextStartedActivity()).create().get();
                    Intent intent = shadowOf(wrapper).getNextStartedActivity();
                    shadowOf(wrapper).receiveResult(intent, Activity.RESULT_CANCELED, null);
                    started.set(intent);
                }));
        StandInEngine.call(line);
        return started.get();
    }

    @Test
    public void cbpPairsTheDeviceMatchingTheNamePattern() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(other).setName("Headset");
        final BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Printer-42");
        shadowOf(printer).setCreatedBond(true);
        whenReady(adapter::isDiscovering, () -> {
            host.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
            host.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
            host.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, printer)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        });
        StandInEngine.call("CBP \"\" \"printer-*\"");
        assertEquals(0, StandInEngine.lastErrorCode());

        StandInEngine.call("CBP");
        assertEquals(1, StandInEngine.lastErrorCode());
    }

    @Test
    public void zbiWritesTheBeaconsOfTheUuid() throws Exception {
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        whenReady(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), () -> {
            BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
            callback.onLeScan(device, -60, iBeacon(0x11, 1, 2));
            callback.onLeScan(device, -70, iBeacon(0x22, 3, 4));
        });
        File out = new File(tmp.getRoot(), "beacons.txt");
        StandInEngine.call("ZBI \"" + out + "\" 500 \"11111111111111111111111111111111\"");
        assertEquals(0, StandInEngine.lastErrorCode());
        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("11111111-1111-1111-1111-111111111111,1,2,-60,"));
        assertEquals(1, text.split("\r\n").length);

        StandInEngine.call("ZBI \"" + out + "\" 500 \"1234\"");
        assertEquals(1, StandInEngine.lastErrorCode());
    }

    /** An iBeacon advertisement: flags, then the Apple manufacturer data with UUID, major, minor, power. */
    private static byte[] iBeacon(int uuidByte, int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 9; i < 25; i++) {
            record[i] = (byte) uuidByte;
        }
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }

    /**
     * Silent install of a local APK: this device's manager has no install API and the platform no
     * hidden installPackage, so SXA fails and keeps the APK; once the same version is installed it
     * is skipped as done and the APK deleted. Either way the desktop is told to refresh.
     */
    @Test
    public void sxaSilentInstallOfALocalApk() throws Exception {
        File apk = new File(tmp.getRoot(), "tiny.apk");
        Files.copy(getClass().getResourceAsStream("tiny.apk"), apk.toPath());
        StandInEngine.call("SXA I \"" + apk + "\" 2000 Y Y");
        assertTrue(StandInEngine.lastErrorCode() != 0);
        assertTrue(apk.exists());
        List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
        assertEquals("APPDESKTOP_NEED_REFRESH", broadcasts.get(broadcasts.size() - 1).getAction());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tiny";
        installed.versionCode = 3;
        shadowOf(host.getPackageManager()).installPackage(installed);
        StandInEngine.call("SXA I \"" + apk + "\" 2000 Y Y");
        assertEquals(0, StandInEngine.lastErrorCode());
        assertTrue(!apk.exists());
    }

    /** Silent uninstall through the package manager: SXA returns once the package is gone. */
    @Test
    public void sxaSilentUninstallWaitsForThePackageToGo() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.tiny";
        installed.versionName = "3";
        shadowOf(host.getPackageManager()).installPackage(installed);
        long removal = System.currentTimeMillis() + 500;
        whenReady(() -> System.currentTimeMillis() > removal, () -> shadowOf(host.getPackageManager()).deletePackage("com.example.tiny"));
        StandInEngine.call("SXA U com.example.tiny 5000 Y");
        assertEquals(0, StandInEngine.lastErrorCode());
        assertTrue(shadowOf(host.getPackageManager()).getDeletedPackages().contains("com.example.tiny"));
    }

    @Test
    public void logForwarderRelaysRecordsToTheCollector() throws Exception {
        final BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        HttpServer collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/send/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            posts.add(ex.getRequestHeaders().getFirst("Mcl-LogType") + "|" + ex.getRequestHeaders().getFirst("X-Site")
                    + "|" + new String(body, StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        collector.start();
        LogForwarder forwarder = Robolectric.buildService(LogForwarder.class).create().get();
        try (ServerSocket producer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Intent start = new Intent("com.evdazo.android.TCP_FORWARD_START")
                    .putExtra("portNumber", producer.getLocalPort())
                    .putExtra("initSequence", "GO\\0D")
                    .putExtra("retryDelay", 1)
                    .putExtra("logType", "SCANLOG")
                    .putExtra("headers", "X-Site: dock")
                    .putExtra("maxBuffer", 8)
                    .putExtra("url", "http://127.0.0.1:" + collector.getAddress().getPort());
            forwarder.onStartCommand(start, 0, 1);
            try (Socket socket = producer.accept()) {
                socket.setSoTimeout(10000);
                byte[] init = new byte[3];
                assertEquals(3, socket.getInputStream().readNBytes(init, 0, 3));
                assertEquals("GO\r", new String(init, StandardCharsets.US_ASCII));
                OutputStream out = socket.getOutputStream();
                out.write("junk\u0002abcdef\u0003\u0002ghijkl\u0003".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                assertEquals("SCANLOG|dock|abcdefghijkl", posts.poll(10, TimeUnit.SECONDS));
                forwarder.onStartCommand(new Intent("com.evdazo.android.TCP_FORWARD_STOP")
                        .putExtra("portNumber", producer.getLocalPort()), 0, 2);
            }
        } finally {
            collector.stop(0);
        }
    }
}
