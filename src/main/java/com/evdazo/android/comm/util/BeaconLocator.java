/*
 * Scans for the first beacon matching a UUID, major and minor, and remembers its estimated
 * distance and signal strength. Locate blocks until the scan callback hands over a match or the
 * timeout passes. The stored readings are what the getters return afterwards. A failed search
 * keeps the previous values, which start at -1 and 0.
 */
package com.evdazo.android.comm.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Looks for one iBeacon and reports how far it is (estimated distance) and its signal strength.
 */
public class BeaconLocator {

    private double lastAccuracy = -1;
    private int lastRSSI = 0;

    public BeaconLocator() {
    }

    public static boolean isSupported(Context context) {
        return BeaconInventory.isSupported(context);
    }

    /**
     * Scans until the beacon is seen or timeoutMs milliseconds have passed.
     *
     * @return true when it was seen; its distance and signal strength are then available
     */
    @SuppressWarnings("deprecation")
    public boolean Locate(Context context, final String uuid, final int major, final int minor, int timeoutMs) {
        // A one-element array serves both as the mailbox the callback writes into and as the
        // monitor the caller waits on.
        final Beacon[] found = new Beacon[1];
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Beacon beacon = Beacon.fromScanRecord(scanRecord, rssi);
                if (beacon != null && beacon.matches(uuid, major, minor)) {
                    synchronized (found) {
                        found[0] = beacon;
                        // Wakes the waiting caller at once, so Locate returns on the first match
                        // rather than at the timeout. Later matches may still overwrite the slot
                        // until the scan stops.
                        found.notifyAll();
                    }
                }
            }
        };
        adapter.startLeScan(callback);
        try {
            synchronized (found) {
                // The loop guards against spurious wakeups. The remaining time is recomputed on
                // each turn and kept at least 1 ms, because wait(0) would wait with no limit. A
                // timeoutMs of 0 or less skips the wait entirely.
                long end = System.currentTimeMillis() + timeoutMs;
                while (found[0] == null && System.currentTimeMillis() < end) {
                    found.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            adapter.stopLeScan(callback);
        }
        // With no match, the method returns false and the previous readings are left untouched.
        synchronized (found) {
            if (found[0] == null) {
                return false;
            }
            lastAccuracy = found[0].getAccuracy();
            lastRSSI = found[0].getRssi();
            return true;
        }
    }

    public double getLastAccuracy() {
        return lastAccuracy;
    }

    public int getLastRSSI() {
        return lastRSSI;
    }
}
