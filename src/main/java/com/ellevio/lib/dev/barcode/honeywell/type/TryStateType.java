/*
 * Three-state setting with codes 0, 1 and 2, offered in decimal string and display label forms.
 */
package com.ellevio.lib.dev.barcode.honeywell.type;

public enum TryStateType {
    Off(0x00, "Off"),
    On(0x01, "On/Not Required"),
    Required(0x02, "Required");

    private int code;
    private String name;

    private TryStateType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * E.g. Required yields "2".
     */
    public String getValue() {
        return "" + code;
    }

    public String toString() {
        return name;
    }

    /**
     * Codes outside 0 to 2 yield Off, the same constant as code 0.
     */
    public static TryStateType valueOf(int code) {
        for (TryStateType t : TryStateType.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return TryStateType.Off;
    }
}
