/*
 * Maps the one-letter check digit codes of a scanner profile to constants. It also turns a
 * constant into the nullable flags "enabled" and "transmitted", where null stands for a check
 * digit that was not configured.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Check digit of a symbology: not checked, checked, or checked and transmitted with the data.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum CheckDigit {
    DISABLED("N"),
    ENABLED("Y"),
    TRANSMITTED("T");

    private final String mclCode;

    CheckDigit(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static CheckDigit getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (CheckDigit value : values()) {
            // The letter is trimmed and compared ignoring case, so " t " gives TRANSMITTED and "X"
            // gives null.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return whether the check digit is verified (null when not configured)
     */
    public static Boolean isEnabled(CheckDigit checkDigit) {
        // Any value except DISABLED counts as enabled. So Y and T both give true, N gives false,
        // and T also gives true from isTransmitted.
        return checkDigit == null ? null : checkDigit != DISABLED;
    }

    /**
     * @return whether the check digit is sent with the data (null when not configured)
     */
    public static Boolean isTransmitted(CheckDigit checkDigit) {
        // Only TRANSMITTED gives true; both ENABLED and DISABLED give false.
        return checkDigit == null ? null : checkDigit == TRANSMITTED;
    }
}
