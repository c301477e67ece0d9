/*
 * Write outcomes, each with its message. Because the ordinal is the code handed on, reordering or
 * inserting a constant changes the code of every constant after it.
 */
package com.evdazo.android.common.util.nfc;

/**
 * Outcome of writing an NDEF message to a tag; the ordinal is the code handed to the script.
 */
public enum WriteReturnCode {
    SUCCESS("Tag written"),
    FAILED("Tag write failed"),
    READ_ONLY("Tag is read-only"),
    /** format: message size, tag capacity */
    NOT_ENOUGH_MEMORY("Message of %d bytes exceeds the tag capacity of %d bytes"),
    FORMATTING_FAILED("Tag formatting failed"),
    NDEF_NOT_SUPPORTED("Tag does not support NDEF");

    private final String description;

    WriteReturnCode(String description) {
        this.description = description;
    }

    /**
     * Returns the raw text. The caller must still fill NOT_ENOUGH_MEMORY's two %d placeholders,
     * for example with String.format.
     */
    public String getDescription() {
        return description;
    }
}
