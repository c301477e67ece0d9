/*
 * Converts MCL date format patterns into Java date formats and parses HTTP dates. The MDF table
 * maps each field letter to a SimpleDateFormat piece. The builder scans the MDF text once,
 * emitting those pieces and gathering the text between them into quoted literals through
 * appendLiteral.
 */
package com.evdazo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date helpers: MCL date format (MDF) patterns and HTTP dates.
 */
public class DateUtil {

    /**
     * MDF fields: a '%', a letter, and an optional closing '%' ("%H%:%N" is hours and minutes).
     */
    private static final Map<Character, String> MDF_FIELDS = new HashMap<Character, String>();

    static {
        MDF_FIELDS.put('H', "HH");   // hour 00-23
        MDF_FIELDS.put('g', "h");    // hour 1-12
        MDF_FIELDS.put('N', "mm");   // minutes
        MDF_FIELDS.put('S', "ss");   // seconds
        MDF_FIELDS.put('P', "a");    // AM / PM
        MDF_FIELDS.put('D', "dd");   // day of the month
        MDF_FIELDS.put('M', "MM");   // month number
        MDF_FIELDS.put('b', "MMM");  // month name, short
        MDF_FIELDS.put('Y', "yyyy"); // year, four digits
        MDF_FIELDS.put('y', "yy");   // year, two digits
    }

    /**
     * Builds a DateFormat from an MDF pattern; "%g%:%N %P" gives "h:mm a". Text outside the
     * fields is kept as is, as is a field letter that is not known.
     */
    public static DateFormat buildDateFormatFromMclMDFPattern(String mdfPattern) {
        StringBuilder javaPattern = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        int i = 0;
        while (i < mdfPattern.length()) {
            char c = mdfPattern.charAt(i);
            String field = null;
            // A '%' as the last character, or followed by a letter not in the table, is not a
            // field and is kept as literal text, so %Q stays %Q in the output.
            if (c == '%' && i + 1 < mdfPattern.length()) {
                field = MDF_FIELDS.get(mdfPattern.charAt(i + 1));
            }
            if (field != null) {
                appendLiteral(javaPattern, literal);
                javaPattern.append(field);
                i += 2;
                // The closing '%' is optional but consumed when present, so two adjacent fields
                // need it: %H%M gives HH then a literal M, while %H%%M% gives HH then MM.
                if (i < mdfPattern.length() && mdfPattern.charAt(i) == '%') {
                    i++;
                }
            } else {
                literal.append(c);
                i++;
            }
        }
        appendLiteral(javaPattern, literal);
        // The default locale decides the month names for %b and the AM/PM marker for %P.
        return new SimpleDateFormat(javaPattern.toString(), Locale.getDefault());
    }

    private static void appendLiteral(StringBuilder javaPattern, StringBuilder literal) {
        if (literal.length() > 0) {
            // Quoting keeps literal text that contains pattern letters from being read as fields,
            // and a single quote is doubled to stay literal; %H%:%N becomes HH':'mm.
            javaPattern.append('\'').append(literal.toString().replace("'", "''")).append('\'');
            literal.setLength(0);
        }
    }

    /**
     * Parses an HTTP date ("Tue, 15 Nov 1994 08:12:31 GMT").
     *
     * @return the date, or null when the text is not such a date
     */
    public static Date parseDate(String httpDate) {
        // A new format is built on each call because SimpleDateFormat is not safe to share between
        // threads; Locale.US keeps English day and month names whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(httpDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
