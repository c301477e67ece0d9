package com.evdazo.util;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
