/*
 * Turns script instruction parameters into Intent pieces. handleAliases rewrites a data string
 * that starts with an alias into a file URI using the engine's path resolution. populateIntent
 * parses one typed string value into a Bundle extra, splitting array values on tabs. isTrue
 * supplies the boolean reading for the b and bA codes.
 */
package com.evdazo.util;

import android.os.Bundle;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.SyntaxErrorException;

/**
 * Helpers shared by the instructions that build an Intent from script parameters (BSS, BSB, BSA).
 */
public class InstructionUtil {

    /** Array values are given as their elements separated by tabs, the form BAR gives them back. */
    private static final String ARRAY_SEPARATOR = "\t";

    /**
     * Replaces a file alias by its location in a data string: "file://ALIAS/doc.pdf" or
     * "&lt;MCL&gt;/doc.pdf" become "file:///path/of/alias/doc.pdf". Any other string, or an alias the
     * engine does not know, is returned unchanged.
     */
    public static String handleAliases(String data) {
        String path = null;
        if (data.startsWith("file://")) {
            path = data.substring("file://".length());
        } else if (data.startsWith("<")) {
            path = data;
        }
        if (path == null) {
            return data;
        }
        String location = MclEngineProxyHelper.resolvePathOrAlias(path);
        return location == null ? data : "file://" + location;
    }

    /**
     * Puts one extra into the bundle, converting the value to the type of the type code (the codes
     * BAR reads back): S string, CS char sequence, L long, I int, C char, D double, F float,
     * B byte, b boolean ("Y" or "1" is true), s short; the same code followed by "A" is an array of
     * that type, its elements separated by tabs.
     *
     * @throws SyntaxErrorException for an unknown type code
     */
    public static void populateIntent(Bundle extras, String key, String typeCode, String value) {
        // Codes are compared case-sensitively, so B is a byte and b a boolean, S a string and s a
        // short; a null code falls through to the final else.
        if ("S".equals(typeCode)) {
            extras.putString(key, value);
        } else if ("SA".equals(typeCode)) {
            // String.split drops trailing empty elements, so a followed by two tabs gives one
            // element, while an empty value gives a single empty element.
            extras.putStringArray(key, value.split(ARRAY_SEPARATOR));
        } else if ("CS".equals(typeCode)) {
            extras.putCharSequence(key, value);
        } else if ("L".equals(typeCode)) {
            // Number parse failures throw NumberFormatException, not SyntaxErrorException, and
            // leave the bundle unchanged.
            extras.putLong(key, Long.parseLong(value));
        } else if ("LA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            long[] array = new long[items.length];
            for (int i = 0; i < items.length; i++) {
                // Each element is parsed on its own, so 1\t2\t3 gives {1, 2, 3}, and an empty
                // element, such as the one from an empty value, throws.
                array[i] = Long.parseLong(items[i]);
            }
            extras.putLongArray(key, array);
        } else if ("I".equals(typeCode)) {
            extras.putInt(key, Integer.parseInt(value));
        } else if ("IA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            int[] array = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = Integer.parseInt(items[i]);
            }
            extras.putIntArray(key, array);
        } else if ("C".equals(typeCode)) {
            // Only the first character is kept, so abc gives 'a'; an empty value throws
            // StringIndexOutOfBoundsException.
            extras.putChar(key, value.charAt(0));
        } else if ("CA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            char[] array = new char[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = items[i].charAt(0);
            }
            extras.putCharArray(key, array);
        } else if ("D".equals(typeCode)) {
            extras.putDouble(key, Double.parseDouble(value));
        } else if ("DA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            double[] array = new double[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = Double.parseDouble(items[i]);
            }
            extras.putDoubleArray(key, array);
        } else if ("F".equals(typeCode)) {
            extras.putFloat(key, Float.parseFloat(value));
        } else if ("FA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            float[] array = new float[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = Float.parseFloat(items[i]);
            }
            extras.putFloatArray(key, array);
        } else if ("B".equals(typeCode)) {
            // The byte range is -128 to 127, so 200 throws NumberFormatException.
            extras.putByte(key, Byte.parseByte(value));
        } else if ("BA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            byte[] array = new byte[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = Byte.parseByte(items[i]);
            }
            extras.putByteArray(key, array);
        } else if ("b".equals(typeCode)) {
            // Any text other than Y, y or 1, including true, gives false and never fails.
            extras.putBoolean(key, isTrue(value));
        } else if ("bA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            boolean[] array = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = isTrue(items[i]);
            }
            extras.putBooleanArray(key, array);
        } else if ("s".equals(typeCode)) {
            extras.putShort(key, Short.parseShort(value));
        } else if ("sA".equals(typeCode)) {
            String[] items = value.split(ARRAY_SEPARATOR);
            short[] array = new short[items.length];
            for (int i = 0; i < items.length; i++) {
                array[i] = Short.parseShort(items[i]);
            }
            extras.putShortArray(key, array);
        } else {
            // Reached for any code not matched above, including null and codes with the wrong case
            // such as ia.
            throw new SyntaxErrorException(1, "extra type " + typeCode + " cannot be resolved");
        }
    }

    /** A script boolean, as SmartCollection.safeGetBoolean reads it. */
    private static boolean isTrue(String value) {
        // Y in any case and exactly 1 are true; null gives false, since both comparisons return
        // false for it.
        return "Y".equalsIgnoreCase(value) || "1".equals(value);
    }
}
