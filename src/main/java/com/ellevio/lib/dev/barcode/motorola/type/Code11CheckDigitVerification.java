/*
 * Code 11 check digit verification setting with byte codes 0 to 2 and a display label for each.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Code11CheckDigitVerification {

    Disable(0x00, "Disable"),
    OneCheckDigit(0x01, "One Check Digit"),
    TwoCheckDigit(0x02, "Twn Check Digit");

    private byte code;
    private String name;

    private Code11CheckDigitVerification(int code, String name) {
        this.code = (byte)code;
        this.name = name;
    }

    public byte getCode() {
        return code;
    }

    public String toString() {
        return name;
    }

    /**
     * Scans all three constants. Any byte other than 1 or 2 returns Disable, so valueOf((byte)5)
     * gives Disable, the same as code 0.
     */
    public static Code11CheckDigitVerification valueOf(byte code) {
        for (Code11CheckDigitVerification b : Code11CheckDigitVerification.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return Code11CheckDigitVerification.Disable;
    }
}
