/*
 * Two event kinds, with a lenient lookup that turns configuration text into a constant.
 */
package com.evdazo.android.mcllauncher.events;

import java.util.Locale;

/**
 * Kind of an event of the [EVENTS] section of the desktop configuration: an application started
 * when power is connected, or one started at a regular interval.
 */
public enum AppLauncherEventType {
    ONPOWER, ONTIMER;

    /**
     * @return the type named by value (any case), or null for null or an unknown name
     */
    public static AppLauncherEventType get(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Trimming and upper-casing with the English locale lets " onTimer " match ONTIMER on
            // any device locale; under a Turkish locale the 'i' would not upper-case to 'I'.
            return valueOf(value.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // An unknown name gives null rather than an exception, so callers must check for it.
            return null;
        }
    }
}
