/*
 * Turns a single reply character into a response outcome; Unknown covers both the 0x00 character
 * and any character not listed.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum ResponseType {
    Unknown(0x00, "Unknown"),
    Success(0x06, "Success"),
    InvalidTag(0x05, "Invalid Tag"),
    InvalidValue(0x15, "Invalid Value");

    /**
     * Stored as char so valueOf can compare directly against a character taken from a reply.
     */
    private char code;
    private String name;

    private ResponseType(int code, String name) {
        this.code = (char)code;
        this.name = name;
    }

    public char getCode() {
        return this.code;
    }

    public String toString() {
        return this.name;
    }
    
    /**
     * For example (char) 0x15 yields InvalidValue, while (char) 0x07 matches nothing and yields
     * Unknown.
     */
    public static ResponseType valueOf(char code) {
        for (ResponseType t : ResponseType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return ResponseType.Unknown;
    }
}
