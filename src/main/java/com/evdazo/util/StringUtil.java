package com.evdazo.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return s without one pair of surrounding double quotes, e.g. "\"ssid\"" gives "ssid";
     * s unchanged otherwise (also null)
     */
    public static String removeSurroundingQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
