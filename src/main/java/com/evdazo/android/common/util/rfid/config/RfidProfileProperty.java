/*
 * Names the settings an RFID profile can carry, and maps a textual code back to its constant by
 * the constant's own name.
 */
package com.evdazo.android.common.util.rfid.config;

/**
 * Properties of an RFID profile. The MCL code of each is its name, as with AccessOperation.
 */
public enum RfidProfileProperty {
    READ,
    WRITE,
    ACCESS_PWD,
    STOP_CONTROL,
    FEEDBACK,
    READ_POWER_TRANSMIT,
    WRITE_POWER_TRANSMIT,
    RECEIVE_SENSITIVITY,
    RSSI_RANGE,
    FILTER;

    /**
     * @return the property of that MCL code (any case), or null for null or an unknown code
     */
    public static RfidProfileProperty getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (RfidProfileProperty value : values()) {
            // The code is trimmed and compared with name() ignoring case, so " rssi_range " yields
            // RSSI_RANGE. The code must keep the underscores: "RSSIRANGE" yields null.
            if (value.name().equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
