/*
 * Subtype of InstructionException that carries an error code and message, so these failures can be
 * told apart from others by type.
 */
package com.evdazo.android.common.util;

/**
 * An instruction failure reported to the script as a syntax error (MclSyntaxError.RaiseSyntaxError).
 */
public class SyntaxErrorException extends InstructionException {

    public SyntaxErrorException(long errorCode, String message) {
        super(errorCode, message);
    }
}
