/*
 * Maps the single letter A, B, M or U from a scanner profile to the OCR font constant, and returns
 * null for anything else.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Font read by OCR.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum OCRFont {
    OCR_A("A"),
    OCR_B("B"),
    MICR_E13B("M"),
    US_CURRENCY("U");

    private final String mclCode;

    OCRFont(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static OCRFont getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (OCRFont value : values()) {
            // Case is ignored, so "m" gives MICR_E13B. The letters are distinct, so the order of
            // values() does not change the result.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
