/*
 * Stand-in for the native engine: runs in place of MclDateTimeService's natives under Robolectric; the state
 * lives in StandInEngine.
 */
package com.evdazo;

import android.text.format.DateFormat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Script date patterns: "%X" is a field (D day, M month, b/B month name, Y/y year, H/h hour 0-23,
 * g hour 1-12, N minute, S second, P AM/PM), "%" before anything else stands for that character;
 * "%LONG%" alone is the long date of the locale.
 */
@Implements(MclDateTimeService.class)
public class ShadowMclDateTimeService {

    private static final String FIELDS = "DdMbBYyHhgNSP";
    private static final String[] FORMATS = {"dd", "d", "MM", "MMM", "MMMM", "yyyy", "yy", "HH", "H", "h", "mm", "ss", "a"};

    @Implementation
    protected String FormatDate(long peer, Calendar date, String pattern) {
        if ("%LONG%".equals(pattern)) {
            java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
            format.setTimeZone(date.getTimeZone());
            return format.format(date.getTime());
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char field = pattern.charAt(++i);
                int f = FIELDS.indexOf(field);
                if (f >= 0) {
                    SimpleDateFormat format = new SimpleDateFormat(FORMATS[f], Locale.getDefault());
                    format.setTimeZone(date.getTimeZone());
                    out.append(format.format(date.getTime()));
                } else {
                    out.append(field);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Implementation
    protected long GetSystemHourFormat(long peer) {
        return DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? 1 : 2;
    }
}
