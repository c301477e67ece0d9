/*
 * Maps V or R from a scanner profile to how a symbology's length bounds are read. A null or
 * unknown letter yields null.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * How the minimum and maximum lengths of a symbology apply: any length between them, or the range read as is.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum Range {
    VARIABLE("V"),
    RANGE("R");

    private final String mclCode;

    Range(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static Range getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (Range value : values()) {
            // Trimming before the comparison lets padded input such as " r " still resolve, in
            // this case to RANGE.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
