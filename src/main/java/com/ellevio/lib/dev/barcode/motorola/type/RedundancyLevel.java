/*
 * Redundancy level setting, levels 1 to 4 stored as byte codes with labels.
 */
package com.ellevio.lib.dev.barcode.motorola.type;

public enum RedundancyLevel {

    RedundancyLevel1(0x01, "Redundancy Level 1"),
    RedundancyLevel2(0x02, "Redundancy Level 2"),
    RedundancyLevel3(0x03, "Redundancy Level 3"),
    RedundancyLevel4(0x04, "Redundancy Level 4");

    private byte code;
    private String name;

    private RedundancyLevel(int code, String name) {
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
     * Code 0 or any value above 4 falls back to RedundancyLevel1, the lowest listed level.
     */
    public static RedundancyLevel valueOf(byte code) {
        for (RedundancyLevel b : RedundancyLevel.values()) {
            if (b.getCode() == code) {
                return b;
            }
        }
        return RedundancyLevel.RedundancyLevel1;
    }
}
