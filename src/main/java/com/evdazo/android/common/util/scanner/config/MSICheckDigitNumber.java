/*
 * Maps the digit 1, 2 or 3 from a scanner profile to the MSI check digit scheme. The code is
 * handled as a string, not as a number.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Check digits of MSI: one modulo 10, two modulo 10, or modulo 11 then modulo 10.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum MSICheckDigitNumber {
    MOD_10("1"),
    DOUBLE_MOD10("2"),
    MOD11_THEN_MOD10("3");

    private final String mclCode;

    MSICheckDigitNumber(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static MSICheckDigitNumber getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (MSICheckDigitNumber value : values()) {
            // The code is matched as text after trimming, so " 2" gives DOUBLE_MOD10, but "02" and
            // "2.0" both give null.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
