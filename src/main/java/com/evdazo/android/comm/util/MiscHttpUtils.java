/*
 * Provides URL percent-encoding over UTF-8 bytes, and HeaderContent, which splits a header value
 * into its main value and named parameters. MultipartParser uses HeaderContent both for
 * Content-Type and for part headers.
 */
package com.evdazo.android.comm.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP helpers: URL encoding and header values with parameters.
 */
public class MiscHttpUtils {

    /**
     * Unreserved and reserved URL characters; these pass through encodeUrl unchanged. '%' is not
     * among them, so it needs the separate rule below.
     */
    private static final String ALLOWED_IN_URL =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=";

    /**
     * Percent-encodes the characters of a URL that may not appear in one (spaces, non-ASCII...),
     * as UTF-8; the URL's own delimiters and existing %XX escapes are kept.
     * "http://h/a b?x=é" gives "http://h/a%20b?x=%C3%A9".
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        // Working on UTF-8 bytes turns a non-ASCII character into one escape per byte: é becomes
        // %C3%A9.
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // A '%' is kept only when two hex digits follow it, so "%41" stays as it is while
            // "100%" becomes "100%25".
            boolean escape = b == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
            if (b < 0x80 && (escape || ALLOWED_IN_URL.indexOf(b) >= 0)) {
                sb.append((char) b);
            } else {
                sb.append('%').append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(byte b) {
        return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
    }

    /**
     * A header value and its parameters: "attachment; filename=\"a.txt\"" has the value
     * "attachment" and the sub-element filename = a.txt (parameter names in lower case).
     */
    public static class HeaderContent {
        private final String fullValue;
        private final String value;
        private final Map<String, String> subElements = new HashMap<String, String>();

        public HeaderContent(String fullValue) {
            this.fullValue = fullValue;
            // The first part is the main value, trimmed. A value with no ';' has no sub-elements.
            String[] parts = fullValue.split(";");
            value = parts[0].trim();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                // eq > 0 skips parameters that have no '=' or an empty name. A later parameter
                // with the same name replaces the earlier one.
                if (eq > 0) {
                    String name = parts[i].substring(0, eq).trim().toLowerCase(Locale.ENGLISH);
                    String paramValue = parts[i].substring(eq + 1).trim();
                    // Only one pair of surrounding quotes is removed, and only when both are
                    // present; a lone quote stays in the value.
                    if (paramValue.length() >= 2 && paramValue.startsWith("\"") && paramValue.endsWith("\"")) {
                        paramValue = paramValue.substring(1, paramValue.length() - 1);
                    }
                    subElements.put(name, paramValue);
                }
            }
        }

        public String getValue() {
            return value;
        }

        public String getFullValue() {
            return fullValue;
        }

        /**
         * The internal map itself is returned, so changes made by a caller show in this object.
         */
        public Map<String, String> getSubElements() {
            return subElements;
        }
    }
}
