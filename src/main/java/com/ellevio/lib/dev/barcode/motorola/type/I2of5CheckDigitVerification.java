/*
 * Interleaved 2 of 5 check digit verification setting with byte codes 0 to 2 and display labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum I2of5CheckDigitVerification {

    Disable(0x00, "Disable"),
    UssCheckDigit(0x01, "USS Check Digit"),
    OpccCheckDigit(0x02, "OPCC Check Digit");

    private byte code;
    private String name;

    private I2of5CheckDigitVerification(int code, String name) {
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
     * Takes an int and compares it with the byte code widened to int. So 2 matches OpccCheckDigit,
     * but 258 matches nothing and returns Disable.
     */
    public static I2of5CheckDigitVerification valueOf(int code) {
        for (I2of5CheckDigitVerification b : I2of5CheckDigitVerification.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return I2of5CheckDigitVerification.Disable;
    }
}
