package com.evdazo.android.comm.util;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP helpers of the comm plugin.
 */
public class MiscHttpUtils {

    private static final String URI_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Percent-encodes, as UTF-8, every character of a URL that a URI may not hold (spaces,
     * non-ASCII, quotes, ...); the URI delimiters and existing %XX escapes are kept, e.g.
     * "http://h/file/my file.txt?a=1" gives "http://h/file/my%20file.txt?a=1".
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder encoded = new StringBuilder(url.length());
        int i = 0;
        while (i < url.length()) {
            char c = url.charAt(i);
            if (URI_CHARS.indexOf(c) >= 0
                    || (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)))) {
                encoded.append(c);
                i++;
            } else {
                int codePoint = url.codePointAt(i);
                for (byte b : new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8)) {
                    encoded.append('%').append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
                }
                i += Character.charCount(codePoint);
            }
        }
        return encoded.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * A header value split into its main value and its ';' parameters, e.g.
     * "attachment; filename=\"a.csv\"" gives the value "attachment" and filename=a.csv.
     */
    public static class HeaderContent {

        private final String fullValue;
        private final String value;
        private final Map<String, String> subElements = new LinkedHashMap<String, String>();

        public HeaderContent(String fullValue) {
            this.fullValue = fullValue;
            String[] parts = fullValue.split(";");
            this.value = parts.length > 0 ? parts[0].trim() : "";
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                String name = (eq < 0 ? parts[i] : parts[i].substring(0, eq)).trim().toLowerCase(Locale.ENGLISH);
                String subValue = eq < 0 ? "" : parts[i].substring(eq + 1).trim();
                if (subValue.length() >= 2 && subValue.startsWith("\"") && subValue.endsWith("\"")) {
                    subValue = subValue.substring(1, subValue.length() - 1);
                }
                if (name.length() > 0) {
                    subElements.put(name, subValue);
                }
            }
        }

        /**
         * @return the main value, before the first ';', trimmed
         */
        public String getValue() {
            return value;
        }

        /**
         * @return the header value as received
         */
        public String getFullValue() {
            return fullValue;
        }

        /**
         * @return the parameters by lower-case name, their values without surrounding quotes
         */
        public Map<String, String> getSubElements() {
            return subElements;
        }
    }
}
