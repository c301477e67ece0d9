/*
 * Decides from a file extension alone whether a file is text-like and so worth compressing before
 * it is sent.
 */
package com.evdazo.android.comm.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types by extension.
 */
public class BuiltInMimeType {

    /** Text formats, which gain from compression. */
    private static final Set<String> COMPRESSIBLE = new HashSet<String>(Arrays.asList(
            "txt", "csv", "xml", "json", "html", "htm", "ini", "inf", "log", "mcl", "sql", "js", "css"));

    /**
     * @return true when files with that extension are worth compressing before sending
     */
    public static boolean isCompress(String extension) {
        // Matching ignores case, so "CSV" counts. A null extension, or one given with a leading
        // dot such as ".txt", is not compressible.
        return extension != null && COMPRESSIBLE.contains(extension.toLowerCase(Locale.ENGLISH));
    }
}
