/*
 * Two-value Telepen output setting with a numeric code, a decimal string form and a display label.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum TelepenOutputType {
    Aim(0x00, "AIM Telepen Output"),
    Original(0x01, "Original Telepen Output");

    private int code;
    private String name;

    private TelepenOutputType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Produces "0" for Aim and "1" for Original.
     */
    public String getValue() {
        return "" + code;
    }

    public String toString() {
        return name;
    }

    /**
     * Any code other than 1 yields Aim, including negative or out-of-range values, so callers
     * cannot tell an unmatched code from a real 0.
     */
    public static TelepenOutputType valueOf(int code) {
        for (TelepenOutputType t : TelepenOutputType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return TelepenOutputType.Aim;
    }
}
