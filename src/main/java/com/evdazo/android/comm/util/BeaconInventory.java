/*
 * Runs a timed Bluetooth LE scan and collects the beacons whose UUID, major and minor pass the
 * filter fixed at construction. Scan callbacks write into a map keyed by Beacon.key() while the
 * calling thread sleeps. A beacon seen many times therefore keeps only its latest reading, and
 * results come out in first-seen order.
 */
package com.evdazo.android.comm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the iBeacons around, optionally only those of a UUID, major and minor (null or -1: any).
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

    /**
     * @return true when the device has Bluetooth LE
     */
    public static boolean isSupported(Context context) {
        // Both conditions must hold: the device declares the LE feature, and a default adapter
        // exists.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Scans for timeoutMs milliseconds.
     *
     * @return the beacons seen (the last reading of each), never null
     */
    @SuppressWarnings("deprecation")
    public Beacon[] Inventory(Context context, long timeoutMs) {
        // A LinkedHashMap keeps the order in which beacons were first seen. A put on an existing
        // key replaces the reading without moving it.
        final Map<String, Beacon> seen = new LinkedHashMap<String, Beacon>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new Beacon[0];
        }
        BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Beacon beacon = Beacon.fromScanRecord(scanRecord, rssi);
                if (beacon != null && beacon.matches(uuid, major, minor)) {
                    // The map is filled on the scan callback thread and read afterwards by the
                    // caller, so both sides lock on it.
                    synchronized (seen) {
                        seen.put(beacon.key(), beacon);
                    }
                }
            }
        };
        adapter.startLeScan(callback);
        try {
            // The scan always lasts the full timeout; it does not return early once beacons are
            // found.
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and the beacons seen up to that point
            // are still returned.
            Thread.currentThread().interrupt();
        } finally {
            // Running in finally means the scan is stopped even when the sleep is interrupted.
            adapter.stopLeScan(callback);
        }
        synchronized (seen) {
            return seen.values().toArray(new Beacon[0]);
        }
    }
}
