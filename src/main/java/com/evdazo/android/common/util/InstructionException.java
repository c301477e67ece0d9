/*
 * Unchecked failure carrying a script error code and, when an HTTP exchange caused it, the HTTP
 * status. The shorter constructors chain to the full one, defaulting the code to 1 and the status
 * to -1.
 */
package com.evdazo.android.common.util;

/**
 * An instruction failure reported to the script as an error code and text (MclEnvironment.SetError).
 */
public class InstructionException extends RuntimeException {

    private final long errorCode;

    private final int httpStatusCode;

    public InstructionException(String message) {
        this(1L, message);
    }

    public InstructionException(long errorCode, String message) {
        this(errorCode, message, -1);
    }

    public InstructionException(long errorCode, String message, int httpStatusCode) {
        super(message);
        this.errorCode = errorCode;
        this.httpStatusCode = httpStatusCode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    /**
     * @return the HTTP status behind the failure, -1 when there is none
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
