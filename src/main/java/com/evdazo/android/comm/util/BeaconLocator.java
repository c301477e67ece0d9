package com.evdazo.android.comm.util;

import android.content.Context;

/**
 * Looks for one iBeacon and keeps the RSSI and the distance of the last one found.
 */
public class BeaconLocator {

    private double lastAccuracy;
    private int lastRSSI;

    public BeaconLocator() {
    }

    public static boolean isSupported(Context context) {
        return BeaconInventory.isSupported(context);
    }

    /**
     * Scans for timeoutMs for the beacon.
     * @return true when it was heard
     */
    public boolean Locate(Context context, String uuid, int major, int minor, int timeoutMs) {
        Beacon[] beacons = new BeaconInventory(uuid, major, minor).Inventory(context, timeoutMs);
        if (beacons.length == 0) {
            return false;
        }
        lastAccuracy = beacons[0].getAccuracy();
        lastRSSI = beacons[0].getRSSI();
        return true;
    }

    public double getLastAccuracy() {
        return lastAccuracy;
    }

    public int getLastRSSI() {
        return lastRSSI;
    }
}
