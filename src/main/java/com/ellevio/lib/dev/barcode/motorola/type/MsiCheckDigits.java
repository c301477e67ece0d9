/*
 * MSI check digit count setting with byte codes 0 and 2 and display labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum MsiCheckDigits {

    OneCheckDigit(0x00, "One MSI Check Digit"),
    TwoCheckDigit(0x02, "Twn MSI Check Digit");

    private byte code;
    private String name;

    private MsiCheckDigits(int code, String name) {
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
     * Code 1 has no constant and, like any other unmatched byte, yields OneCheckDigit.
     */
    public static MsiCheckDigits valueOf(byte code) {
        for (MsiCheckDigits b : MsiCheckDigits.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return MsiCheckDigits.OneCheckDigit;
    }
}
