/*
 * Turns a tag id into hex text and a list of technology class names into short names for script
 * variables.
 */
package com.evdazo.android.common.util.nfc;

/**
 * Text forms of tag data handed to scripts.
 */
public class NfcFormatUtils {

    /**
     * @return the tag id as upper-case hex, e.g. "04A2B3C4"
     */
    public static String formatTagID(byte[] id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the short names of the tag technologies, comma separated, e.g. "NfcA,Ndef"
     */
    public static String formatTechlist(String[] techList) {
        StringBuilder sb = new StringBuilder();
        for (String tech : techList) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // lastIndexOf returns -1 when there is no dot, so +1 gives 0 and the whole name is
            // kept; "android.nfc.tech.NfcA" gives "NfcA".
            sb.append(tech.substring(tech.lastIndexOf('.') + 1));
        }
        return sb.toString();
    }
}
