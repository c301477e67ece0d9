/*
 * Unchecked error raised when the app's external files directory cannot be obtained, carrying a
 * fixed message.
 */
package com.evdazo.android.common.util;

/**
 * Thrown when the external files directory holding the MCL data cannot be obtained.
 */
public class ExternalFilesDirNull extends RuntimeException {
    public ExternalFilesDirNull() {
        super("External files directory not available");
    }
}
