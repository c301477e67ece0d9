/*
 * Trigger mode setting codes with display labels; the codes are 0 and 2 through 6, and valueOf
 * maps anything else to Manual.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum Trigger2dMode {

    Manual(0x00, "Manual/Serial"),
    LowPower(0x02, "Manual/Low Power"),
    PresentationMode(0x03, "Presentaion Mode"),
    ScanStarnd(0x04, "Scan Stand Mode"),
    HostNotify(0x05, "Host Notify"),
    SnapAndShip(0x06, "Snap and Ship");

    private int code;
    private String name;

    private Trigger2dMode(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Decimal string of the code, e.g. "6" for SnapAndShip.
     */
    public String getValue() {
        return "" + code;
    }

    public String toString() {
        return name;
    }

    /**
     * Code 1 has no constant, so valueOf(1) returns Manual, identical to valueOf(0); the result
     * alone cannot distinguish them.
     */
    public static Trigger2dMode valueOf(int code) {
        for (Trigger2dMode m : Trigger2dMode.values()) {
            if (m.getCode() == code) {
                return m;
            }
        }
        return Trigger2dMode.Manual;
    }
}
