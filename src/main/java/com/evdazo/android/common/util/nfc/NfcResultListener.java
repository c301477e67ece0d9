/*
 * Callback interface through which tags read over NFC, and the outcome of each write, reach the
 * caller.
 */
package com.evdazo.android.common.util.nfc;

import android.nfc.Tag;

/**
 * Receives the NFC tags read and the outcome of tag writes.
 */
public interface NfcResultListener {

    void onNfcTagRead(Tag tag);

    /**
     * @param code the ordinal of the WriteReturnCode
     */
    void onNfcTagWritten(int code, String description);
}
