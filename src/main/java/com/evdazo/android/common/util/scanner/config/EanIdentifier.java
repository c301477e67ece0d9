/*
 * Turns the Y or N profile flag for the Code 128 EAN identifier into a constant. Null stands for
 * input that is absent or not recognised.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Whether the EAN identifier is sent with Code 128 data.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum EanIdentifier {
    NO("N"),
    YES("Y");

    private final String mclCode;

    EanIdentifier(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static EanIdentifier getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (EanIdentifier value : values()) {
            // A null code returns early above, since calling trim on it would throw. "y" and " Y "
            // both give YES.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
