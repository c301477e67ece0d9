/*
 * Unchecked error for a call made with too few arguments, keeping the underlying failure as its
 * cause.
 */
package com.evdazo.android.common.util;

/**
 * An instruction called with too few arguments (MclSyntaxError.RaiseInvalidNumerOfArguments).
 */
public class InvalidNumberOfArgumentsException extends RuntimeException {

    public InvalidNumberOfArgumentsException(String message, Throwable cause) {
        super(message, cause);
    }
}
