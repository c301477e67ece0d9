/*
 * Maps the UPC/EAN supplemental code of a scanner profile to a constant. Codes 2 and 5 are digits
 * kept as strings, and B means both.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Supplementals read after UPC/EAN codes: none, 2 digits, 5 digits, or both.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum UpcEanSupplemental {
    NOT_USED("N"),
    SUPPLEMENTAL_2("2"),
    SUPPLEMENTAL_5("5"),
    SUPPLEMENTAL_2_PLUS_5("B");

    private final String mclCode;

    UpcEanSupplemental(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static UpcEanSupplemental getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (UpcEanSupplemental value : values()) {
            // The codes are compared as text, so "2" gives SUPPLEMENTAL_2, "b" gives
            // SUPPLEMENTAL_2_PLUS_5, and "25" gives null rather than both.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
