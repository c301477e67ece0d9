package com.evdazo.android.comm.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file types known to the HTTP client.
 */
public class BuiltInMimeType {

    /**
     * Text types, which gzip shrinks well; archives, images and other binary types are sent as they
     * are.
     */
    private static final Set<String> COMPRESSIBLE = new HashSet<String>(Arrays.asList(
            "txt", "csv", "tsv", "log", "ini", "cfg", "conf", "properties", "xml", "json",
            "htm", "html", "css", "js", "svg", "sql"));

    /**
     * @param extension a file name extension without the dot, any case
     * @return true when a file of that type is worth compressing before it is sent
     */
    public static boolean isCompress(String extension) {
        return extension != null && COMPRESSIBLE.contains(extension.toLowerCase(Locale.ENGLISH));
    }
}
