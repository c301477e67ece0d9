package com.evdazo.android.comm.util;

import java.util.Locale;

/**
 * An iBeacon heard in a BLE scan: its identity (UUID, major, minor), the signal strength and the
 * distance estimated from it.
 */
public class Beacon {

    private final String uuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;

    Beacon(String uuid, int major, int minor, int txPower, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * @return null for an empty UUID; the 8-4-4-4-12 form (36 characters, upper case) of 32 hex
     * digits given with or without hyphens; "" for anything else
     */
    public static String formatUUID(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        String hex = uuid.replace("-", "").toUpperCase(Locale.ENGLISH);
        if (!hex.matches("[0-9A-F]{32}")) {
            return "";
        }
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    String getUUID() {
        return uuid;
    }

    int getMajor() {
        return major;
    }

    int getMinor() {
        return minor;
    }

    int getRSSI() {
        return rssi;
    }

    /**
     * @return the estimated distance in metres, from the RSSI and the power measured at 1 m
     */
    double getAccuracy() {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /**
     * @return "UUID;major;minor;RSSI;accuracy"
     */
    @Override
    public String toString() {
        return uuid + ";" + major + ";" + minor + ";" + rssi + ";" + String.format(Locale.US, "%.2f", getAccuracy());
    }
}
