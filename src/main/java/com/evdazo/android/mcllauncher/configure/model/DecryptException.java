/*
 * Checked exception for a configuration that fails to decode; it carries a message and,
 * optionally, the underlying cause.
 */
package com.evdazo.android.mcllauncher.configure.model;

/**
 * A configuration (file or QR code) that cannot be decoded: bad header, expired, wrong PIN, bad checksum.
 */
public class DecryptException extends Exception {

    public DecryptException(String message) {
        super(message);
    }

    public DecryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
