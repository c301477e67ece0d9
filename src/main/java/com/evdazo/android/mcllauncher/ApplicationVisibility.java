/*
 * Maps a text value onto one of three enum constants, ignoring surrounding whitespace and letter
 * case.
 */
package com.evdazo.android.mcllauncher;

import java.util.Locale;

/**
 * Visibility of an application on the desktop, as given by the "Type" of the application in
 * applications.ini: always shown, shown only when a user is logged in, or never shown.
 */
public enum ApplicationVisibility {
    ALWAYS, IFLOGGED, HIDDEN;

    /**
     * @return the visibility named by value (any case), or null for null or an unknown name
     */
    public static ApplicationVisibility get(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Locale.ENGLISH keeps upper-casing the same under every device locale, so " iflogged
            // " becomes IFLOGGED; valueOf throws for an unknown name, and that is turned into
            // null.
            return valueOf(value.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
