/*
 * Enumerates the access operations, pairing each with the text code it has in the MCL layer, and
 * says which of them run synchronously.
 */
package com.evdazo.android.common.util.rfid.config;

public enum AccessOperation {
    START("START"),
    STOP("STOP"),
    READ("READ"),
    WRITE("WRITE"),
    LOCK("LOCK"),
    KILL("KILL"),
    ACCESS("ACCESS"),
    BLOCK_WRITE("BLOCK_WRITE"),
    BLOCK_ERASE("BLOCK_ERASE"),
    /**
     * Its code string is BLOCKPERMALOCK, without the underscore that the constant name has.
     */
    BLOCK_PERMALOCK("BLOCKPERMALOCK"),
    LOCATE("LOCATE"),
    CONFIGURE_REGULATORY_REGION("CONFIGURE_REGULATORY_REGION")
    ;

    private String mclCode;

    AccessOperation(String mclCode) {
        this.mclCode = mclCode;
    }

    public String getMclCode() {
        return mclCode;
    }

    /**
     * True for the eight constants from READ to BLOCK_PERMALOCK. START, STOP, LOCATE and
     * CONFIGURE_REGULATORY_REGION return false.
     */
    public boolean isSynchronous() {
        return this == READ || this == WRITE || this == LOCK || this == KILL || this == ACCESS || this == BLOCK_WRITE || this == BLOCK_ERASE || this == BLOCK_PERMALOCK;
    }
}
