/*
 * GS1 DataBar Limited security level setting, levels 1 to 4 as byte codes with labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum Gs1DataBarLimitedSecurityLevel {

    Level1(0x01, "GS1 DataBar Limited Security Level 1"),
    Level2(0x02, "GS1 DataBar Limited Security Level 2"),
    Level3(0x03, "GS1 DataBar Limited Security Level 3"),
    Level4(0x04, "GS1 DataBar Limited Security Level 4");

    private byte code;
    private String name;

    private Gs1DataBarLimitedSecurityLevel(int code, String name) {
        this.code = (byte) code;
        this.name = name;
    }

    public byte getCode() {
        return code;
    }

    public String toString() {
        return name;
    }

    /**
     * Unmatched bytes return Level3, not Level1. Both valueOf((byte)0) and valueOf((byte)9) give
     * Level3, so an unmatched code reads as the same level as a genuine 3.
     */
    public static Gs1DataBarLimitedSecurityLevel valueOf(byte code) {
        for (Gs1DataBarLimitedSecurityLevel b : Gs1DataBarLimitedSecurityLevel.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return Gs1DataBarLimitedSecurityLevel.Level3;
    }
}
