/*
 * Holds only WEDGE; no other mode name has a constant here.
 */
package com.evdazo.android.common.util.scanner.config;

/**
 * Scanner modes of the "Scanner.Mode" parameter that change how the app drives the scanner:
 * WEDGE leaves the scanner to the device, which types what it reads as keystrokes.
 */
public enum ScannerMode {
    WEDGE
}
