/*
 * Converts a one-letter OCR direction code into a constant by scanning the four values in order.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Reading direction of OCR.
 * The MCL code of each value is what a scanner profile gives for it.
 */
public enum Direction {
    LEFT_TO_RIGHT("L"),
    RIGHT_TO_LEFT("R"),
    TOP_TO_BOTTOM("T"),
    BOTTOM_TO_TOP("B");

    private final String mclCode;

    Direction(String mclCode) {
        this.mclCode = mclCode;
    }

    /**
     * @return the value of that MCL code (any case), or null for null or an unknown code
     */
    public static Direction getForMclCode(String code) {
        if (code == null) {
            return null;
        }
        for (Direction value : values()) {
            // The letters are distinct, so at most one constant matches. For example, " b " yields
            // BOTTOM_TO_TOP and "" yields null.
            if (value.mclCode.equalsIgnoreCase(code.trim())) {
                return value;
            }
        }
        return null;
    }
}
