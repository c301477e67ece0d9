/*
 * Converts the Y or N redundancy flag of a scanner profile into a constant. Any other input yields
 * null, which is distinct from NO.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Whether a symbology is read more than once before it is accepted.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum Redundancy {
    NO("N"),
    YES("Y");

    private final String mclCode;

    Redundancy(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static Redundancy getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (Redundancy value : values()) {
            // For example, "n" matches NO, while "yes" matches nothing, because only the single
            // letter is compared.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
