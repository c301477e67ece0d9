/*
 * Holds one immutable beacon reading decoded from a raw BLE advertisement and estimates its
 * distance from signal strength. fromScanRecord finds the beacon block in the bytes and formatUUID
 * normalises its identifier. The scanners then use matches to filter readings and key to keep one
 * reading per beacon identity.
 */
package com.evdazo.android.comm.util;

import java.util.Locale;

/**
 * An iBeacon seen in a Bluetooth LE scan: proximity UUID, major, minor, received signal strength
 * and the calibrated transmit power, from which its distance is estimated.
 */
public class Beacon {

    private final String uuid;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int txPower;

    public Beacon(String uuid, int major, int minor, int rssi, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.txPower = txPower;
    }

    /**
     * @return the iBeacon of a BLE advertisement, or null when the advertisement is not one
     */
    static Beacon fromScanRecord(byte[] scanRecord, int rssi) {
        // Slides over every offset where a full 25-byte block fits: four marker bytes, a 16-byte
        // UUID, a two-byte major, a two-byte minor and one power byte. The first matching offset
        // wins, and a record shorter than 25 bytes yields null.
        for (int start = 0; start + 25 <= scanRecord.length; start++) {
            if ((scanRecord[start] & 0xff) == 0x4c && scanRecord[start + 1] == 0x00
                    && (scanRecord[start + 2] & 0xff) == 0x02 && (scanRecord[start + 3] & 0xff) == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int i = start + 4; i < start + 20; i++) {
                    hex.append(String.format("%02x", scanRecord[i] & 0xff));
                }
                // Big-endian and unsigned: bytes 0x01 then 0x02 give 258, so major and minor range
                // from 0 to 65535.
                int major = ((scanRecord[start + 20] & 0xff) << 8) | (scanRecord[start + 21] & 0xff);
                int minor = ((scanRecord[start + 22] & 0xff) << 8) | (scanRecord[start + 23] & 0xff);
                // The power byte is passed unmasked, so it stays signed: 0xC5 becomes -59.
                return new Beacon(formatUUID(hex.toString()), major, minor, rssi, scanRecord[start + 24]);
            }
        }
        return null;
    }

    /**
     * @return the UUID in its 8-4-4-4-12 form (lower case) when it is 32 hex digits, with or without
     * hyphens; null for ""; the text unchanged otherwise
     */
    public static String formatUUID(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        // Hyphens are dropped before checking, so a UUID that is already formatted, or is in upper
        // case, comes out in the same lower-case 8-4-4-4-12 form.
        String hex = uuid.replace("-", "").toLowerCase(Locale.ENGLISH);
        if (!hex.matches("[0-9a-f]{32}")) {
            return uuid;
        }
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /**
     * A null UUID filter, or a negative major or minor filter, accepts any value. The UUID
     * comparison ignores case.
     */
    boolean matches(String uuidFilter, int majorFilter, int minorFilter) {
        return (uuidFilter == null || uuidFilter.equalsIgnoreCase(uuid))
                && (majorFilter < 0 || majorFilter == major)
                && (minorFilter < 0 || minorFilter == minor);
    }

    String key() {
        return uuid + "/" + major + "/" + minor;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * @return the estimated distance in metres, -1 when unknown
     */
    public double getAccuracy() {
        // Zero in either value is treated as no reading, which also keeps the division below from
        // using a zero divisor.
        if (rssi == 0 || txPower == 0) {
            return -1;
        }
        double ratio = rssi * 1.0 / txPower;
        // With both values negative the ratio is positive. For rssi -59 and txPower -59 the ratio
        // is 1.0, giving 0.89976 + 0.111 ≈ 1.01 m. For rssi -50 the ratio is 0.847, which takes
        // the first branch: 0.847^10 ≈ 0.19 m.
        return ratio < 1.0 ? Math.pow(ratio, 10) : 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /**
     * @return "uuid,major,minor,rssi,accuracy"
     */
    @Override
    public String toString() {
        // Locale.US keeps the decimal separator a dot, so a comma never appears inside the
        // accuracy and the line always splits into five fields.
        return uuid + "," + major + "," + minor + "," + rssi + "," + String.format(Locale.US, "%.2f", getAccuracy());
    }
}
