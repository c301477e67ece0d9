/*
 * Maps the Code 39 start/stop character from a profile to its single constant. The code is the
 * asterisk character itself.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Start/stop character of Code 39.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum StartStopChar {
    ASTERISK("*");

    private final String mclCode;

    StartStopChar(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static StartStopChar getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (StartStopChar value : values()) {
            // Ignoring case changes nothing for "*". Only "*", possibly padded with spaces,
            // matches; anything else gives null.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
