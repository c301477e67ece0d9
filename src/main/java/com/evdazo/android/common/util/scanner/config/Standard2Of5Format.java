package com.evdazo.android.common.util.scanner.config;

/**
 * Format of Standard 2 of 5: industrial or IATA.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum Standard2Of5Format {
    INDUSTRIAL("I"),
    IATA("A");

    private final String mclCode;

    Standard2Of5Format(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static Standard2Of5Format getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (Standard2Of5Format value : values()) {
            // The letter is trimmed and compared ignoring case, so "a" resolves to IATA and "IATA"
            // spelled out resolves to nothing.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
