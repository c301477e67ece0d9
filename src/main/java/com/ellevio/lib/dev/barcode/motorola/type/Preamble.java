/*
 * Preamble setting with byte codes 0 to 2 and display labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Preamble {

    NoPreamble(0x00, "No Preamble"),
    SystemCharacter(0x01, "System Character"),
    SystemCharacterCountryCode(0x02, "System Character & Country Code");

    private byte code;
    private String name;

    private Preamble(int code, String name) {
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
     * Unmatched bytes return SystemCharacter (code 1), so NoPreamble results only from an exact 0.
     */
    public static Preamble valueOf(byte code) {
        for (Preamble b : Preamble.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return Preamble.SystemCharacter;
    }
}
