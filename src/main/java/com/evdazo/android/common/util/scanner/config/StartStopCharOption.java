/*
 * Converts the Y or N profile flag for sending Code 39 start/stop characters into a constant,
 * returning null for anything else.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Whether the start/stop characters are sent with the data.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum StartStopCharOption {
    NO("N"),
    YES("Y");

    private final String mclCode;

    StartStopCharOption(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static StartStopCharOption getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (StartStopCharOption value : values()) {
            // For example, " y " gives YES after trimming, while "true" or "1" give null.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
