/*
 * Linear code type security level setting, levels 1 to 4 stored as byte codes with labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum LinearCodeTypeSecurityLevel {

    Level1(0x01, "Linear Code Type Security Level 1"),
    Level2(0x02, "Linear Code Type Security Level 2"),
    Level3(0x03, "Linear Code Type Security Level 3"),
    Level4(0x04, "Linear Code Type Security Level 4");

    private byte code;
    private String name;

    private LinearCodeTypeSecurityLevel(int code, String name) {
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
     * Code 0 or anything above 4 returns Level1, so the result alone does not show whether the
     * input was a valid 1.
     */
    public static LinearCodeTypeSecurityLevel valueOf(byte code) {
        for (LinearCodeTypeSecurityLevel b : LinearCodeTypeSecurityLevel.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return LinearCodeTypeSecurityLevel.Level1;
    }
}
