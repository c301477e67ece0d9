/*
 * Converts "R:G:B" or "R:G:B:A" color strings, alpha last, into packed ARGB ints.
 */
package com.evdazo.android.common.util;

import android.graphics.Color;

public class ScriptParserHelper {


    public static int mclColorToInt(String Color) {
        String[] colors = Color.split(":");
        if (colors.length > 3) {
            return android.graphics.Color.argb(Integer.valueOf(colors[3]), Integer.valueOf(colors[0]), Integer.valueOf(colors[1]), Integer.valueOf(colors[2]));
        }
        // Three parts give an opaque color: "255:0:0" yields -16777216 + 16711680 = -65536, that
        // is 0xFFFF0000.
        return -(256 * 256 * 256) + 256 * 256 * (Integer.valueOf(colors[0])) + 256 * (Integer.valueOf(colors[1])) + (Integer.valueOf(colors[2]));
    }
}
