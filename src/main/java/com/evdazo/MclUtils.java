/*
 * Holds script helpers. CheckPattern turns a wildcard pattern into an anchored regular expression
 * and tests the whole text against it; a null pattern throws NullPointerException.
 */
package com.evdazo;

import java.util.regex.Pattern;

/**
 * Script helpers.
 */
public class MclUtils {

    /**
     * Matches a text against a script pattern, ignoring case: '*' stands for any sequence of
     * characters, '?' for any one character ("PRINTER*" matches "Printer-042").
     */
    public static boolean CheckPattern(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                // Quoting each literal character keeps regex symbols literal, so "A.C" matches
                // "a.c" but not "abc". DOTALL lets '*' and '?' match line breaks too.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(text).matches();
    }
}
