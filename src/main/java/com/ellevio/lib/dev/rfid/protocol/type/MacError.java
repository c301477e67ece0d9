/*
 * Lists the MAC errors the library decodes, each keeping its numeric code in mValue; only NoError,
 * code zero, is present.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

/**
 * Error reported by the MAC for a command. ModuleATX00S1 keeps one per synchronous command; none
 * is decoded yet, so only NoError is defined.
 */
public enum MacError {
    NoError(0x00);

    private final int mValue;

    MacError(int value) { this.mValue = value; }
}
