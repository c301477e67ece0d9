/*
 * Two-option MSI check digit algorithm setting held as a byte code with a label.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum MsiCheckDigitAlgorithm {

    Mod10Mod11(0x00, "MOD 10 / MOD11"),
    Mod10Mod10(0x01, "MOD 10 / MOD10");

    private byte code;
    private String name;

    private MsiCheckDigitAlgorithm(int code, String name) {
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
     * Unmatched codes return Mod10Mod10 (code 1), so only an exact code 0 yields Mod10Mod11.
     */
    public static MsiCheckDigitAlgorithm valueOf(byte code) {
        for (MsiCheckDigitAlgorithm b : MsiCheckDigitAlgorithm.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return MsiCheckDigitAlgorithm.Mod10Mod10;
    }
}
