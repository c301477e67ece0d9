/*
 * Maps the letter A or N from a scanner profile to the Telepen output format. A null or unknown
 * letter yields null.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Output of Telepen: full ASCII or numeric.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum TelepenFormat {
    ASCII("A"),
    NUMERIC("N");

    private final String mclCode;

    TelepenFormat(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static TelepenFormat getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (TelepenFormat value : values()) {
            // Case-insensitive and trimmed, so "n" yields NUMERIC. Because N here means numeric,
            // this letter does not mean "no" as it does in other flags.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
