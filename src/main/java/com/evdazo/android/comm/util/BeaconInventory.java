package com.evdazo.android.comm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A BLE scan for iBeacons, filtered by UUID, major and minor (null or -1: any).
 */
public class BeaconInventory {

    private final String uuid;
    private final int major;
    private final int minor;

    public BeaconInventory(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public static boolean isSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Scans for timeoutMs.
     * @return the matching beacons heard, each once with its last RSSI; never null
     */
    public Beacon[] Inventory(Context context, long timeoutMs) {
        final Map<String, Beacon> found = new LinkedHashMap<String, Beacon>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new Beacon[0];
        }
        BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Beacon beacon = parse(scanRecord, rssi);
                if (beacon != null && matches(beacon)) {
                    synchronized (found) {
                        found.put(beacon.getUUID() + ";" + beacon.getMajor() + ";" + beacon.getMinor(), beacon);
                    }
                }
            }
        };
        if (!adapter.startLeScan(callback)) {
            Log.w("MclDroidJava", "BLE scan could not start");
            return new Beacon[0];
        }
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            adapter.stopLeScan(callback);
        }
        synchronized (found) {
            return found.values().toArray(new Beacon[0]);
        }
    }

    private boolean matches(Beacon beacon) {
        return (uuid == null || uuid.equalsIgnoreCase(beacon.getUUID()))
                && (major < 0 || major == beacon.getMajor())
                && (minor < 0 || minor == beacon.getMinor());
    }

    /**
     * Finds the iBeacon frame in an advertisement (manufacturer data 0x02 0x15, then the 16-byte
     * UUID, major, minor and the power at 1 m).
     */
    static Beacon parse(byte[] scanRecord, int rssi) {
        if (scanRecord == null) {
            return null;
        }
        for (int i = 0; i + 25 <= scanRecord.length; i++) {
            if ((scanRecord[i] & 0xFF) == 0x02 && (scanRecord[i + 1] & 0xFF) == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int j = i + 2; j < i + 18; j++) {
                    hex.append(String.format("%02X", scanRecord[j] & 0xFF));
                }
                int major = ((scanRecord[i + 18] & 0xFF) << 8) | (scanRecord[i + 19] & 0xFF);
                int minor = ((scanRecord[i + 20] & 0xFF) << 8) | (scanRecord[i + 21] & 0xFF);
                return new Beacon(Beacon.formatUUID(hex.toString()), major, minor, scanRecord[i + 22], rssi);
            }
        }
        return null;
    }
}
