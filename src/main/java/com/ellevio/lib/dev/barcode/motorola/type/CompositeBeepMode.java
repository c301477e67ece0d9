/*
 * Composite beep mode setting held as a byte code with a display label.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum CompositeBeepMode {

    SingleBeepAfterBothAreDecoded(0x00, "Single Beep After Both are Decoded"),
    BeepAsEachCodeTypeIsDecoded(0x01, "Beep as Each Code Type is Decoded"),
    DoubleBeepAfterBothAreDecoded(0x02, "Double Beep After Both are Decoded");

    private byte code;
    private String name;

    private CompositeBeepMode(int code, String name) {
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
     * The fallback is BeepAsEachCodeTypeIsDecoded (code 1), not the first constant. An unmatched
     * byte such as 3 therefore reads as the middle option rather than as code 0.
     */
    public static CompositeBeepMode valueOf(byte code) {
        for (CompositeBeepMode b : CompositeBeepMode.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return CompositeBeepMode.BeepAsEachCodeTypeIsDecoded;
    }
}
