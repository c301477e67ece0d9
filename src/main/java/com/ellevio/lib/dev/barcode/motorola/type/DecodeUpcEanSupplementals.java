/*
 * Supplemental handling setting for UPC/EAN with contiguous byte codes 0 through 5 and display
 * labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum DecodeUpcEanSupplementals {

    Ignore(0x00, "Ignore UPC/EAN With Supplementals"),
    Decode(0x01, "Decode UPC/EAN With Supplementals"),
    Autodiscriminate(0x02, "Autodiscriminate UPC/EAN Supplementals"),
    Smart(0x03, "Enable Smart Supplemental Mode"),
    Code37X(0x04, "Enable 378/379 Supplemental Mode"),
    Code978(0x05, "Enable 978 Supplemental Mode");

    private byte code;
    private String name;

    private DecodeUpcEanSupplementals(int code, String name) {
        this.code = (byte)code;
        this.name = name;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Returns the label, e.g. "Enable 978 Supplemental Mode" for Code978, not the identifier.
     */
    public String toString() {
        return name;
    }

    /**
     * Codes 0 to 5 each map to one constant. Anything else, such as 6, returns Ignore and cannot
     * be told apart from code 0.
     */
    public static DecodeUpcEanSupplementals valueOf(byte code) {
        for (DecodeUpcEanSupplementals d : DecodeUpcEanSupplementals.values()) {
            if (d.getCode() == code) {
                return d;
            }
        }
        return DecodeUpcEanSupplementals.Ignore;
    }
}
