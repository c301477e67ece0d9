/*
 * Checked exception with a fixed message and no cause, so callers must declare it or handle it.
 */
package com.evdazo.android.mcllauncher;

/**
 * Thrown when the MCL apps directory cannot be reached because the storage holding it is not available.
 */
public class SdCardNotAvailableException extends Exception {
    public SdCardNotAvailableException() {
        super("SD card not available");
    }
}
