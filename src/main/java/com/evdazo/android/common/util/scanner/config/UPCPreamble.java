/*
 * Maps the UPC preamble letter from a scanner profile to a constant: N for none, S for the system
 * character, and C for the country code plus system character.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Preamble sent before UPC data: none, the system character, or the country code and system character.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum UPCPreamble {
    NO_PREAMBLE("N"),
    ADD_SYSTEM_CHAR("S"),
    ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR("C");

    private final String mclCode;

    UPCPreamble(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static UPCPreamble getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (UPCPreamble value : values()) {
            // The letter is trimmed and compared ignoring case. Note that C resolves to the
            // long-named third constant, so " c " gives ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
