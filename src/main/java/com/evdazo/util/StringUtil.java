/*
 * Small null-aware string helpers plus typed join overloads. Every join overload hands its array
 * to one joinArray, which reads each element with java.lang.reflect.Array.get and appends the
 * boxed value's text.
 */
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
        // A lone quote has length 1 and is returned unchanged rather than emptied.
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * @return the elements a[start] to a[end - 1] joined by separator, e.g. {1, 2, 3} with '\t'
     * gives "1\t2\t3"
     */
    public static String join(String[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(long[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(int[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(char[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(double[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(float[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(byte[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(boolean[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    public static String join(short[] a, char separator, int start, int end) {
        return joinArray(a, separator, start, end);
    }

    /**
     * The public overloads ensure only arrays arrive here; a start not below end gives an empty
     * string, and an index past the array throws ArrayIndexOutOfBoundsException.
     */
    private static String joinArray(Object array, char separator, int start, int end) {
        StringBuilder joined = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (i > start) {
                joined.append(separator);
            }
            // Boxed values print through their own toString, so a double 2 appears as 2.0; with
            // '\t' the result has the tab-separated form that populateIntent splits.
            joined.append(java.lang.reflect.Array.get(array, i));
        }
        return joined.toString();
    }
}
