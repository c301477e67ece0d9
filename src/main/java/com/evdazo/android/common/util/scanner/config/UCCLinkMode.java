/*
 * Maps a UCC composite link code to its constant. Y means ALWAYS, N means NEVER and A means AUTO,
 * and unknown input yields null.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Linking of UCC composite codes: never linked, always linked, or decided from the link flag.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum UCCLinkMode {
    NEVER("N"),
    ALWAYS("Y"),
    AUTO("A");

    private final String mclCode;

    UCCLinkMode(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static UCCLinkMode getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (UCCLinkMode value : values()) {
            // Matching is on the letter, not the constant name, so "ALWAYS" gives null while "y"
            // gives ALWAYS.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
