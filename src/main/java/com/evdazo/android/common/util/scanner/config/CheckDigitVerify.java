/*
 * Maps a scanner profile's letter N, U or O to the Interleaved 2 of 5 verification constant, or to
 * null when the letter is unknown.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Check digit verification of Interleaved 2 of 5: none, USS or OPCC algorithm.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum CheckDigitVerify {
    NO("N"),
    USS("U"),
    OPCC("O");

    private final String mclCode;

    CheckDigitVerify(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static CheckDigitVerify getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (CheckDigitVerify value : values()) {
            // The comparison is trimmed and ignores case, so " u " gives USS. A whole name such as
            // "USS" gives null, because only the letter is compared.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
