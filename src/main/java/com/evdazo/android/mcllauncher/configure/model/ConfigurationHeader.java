/*
 * Checks the first line of a configuration and splits the fields between the header marker and the
 * closing brace. It then answers whether a PIN is needed and returns the raw expiration field.
 */
package com.evdazo.android.mcllauncher.configure.model;

/**
 * First line of a configuration file: "{M$1|autoImportYN|expirationDays|checkSum|encryptionScheme}".
 * A file that is not imported automatically needs its PIN code entered; the expiration is in days
 * (hexadecimal) from 2017-02-01, empty when the file never expires.
 */
public class ConfigurationHeader {

    private static final String HEADER_START = "{M$1|";

    private final String[] fields;

    /**
     * @throws IllegalArgumentException when the line is not such a header
     */
    public ConfigurationHeader(String firstLine) {
        if (!firstLine.startsWith(HEADER_START) || !firstLine.endsWith("}")) {
            throw new IllegalArgumentException("Invalid configuration header: " + firstLine);
        }
        // The limit -1 keeps empty fields, so "{M$1|Y||ab|x}" gives four fields, with fields[1]
        // empty for a file that never expires.
        fields = firstLine.substring(HEADER_START.length(), firstLine.length() - 1).split("\\|", -1);
        // Four fields are required, although only the first two are read here.
        if (fields.length < 4) {
            throw new IllegalArgumentException("Invalid configuration header data: " + firstLine);
        }
    }

    public boolean isPinRequired() {
        // Any value but Y or y requires a PIN, including an empty field.
        return !"Y".equalsIgnoreCase(fields[0]);
    }

    public String getExpirationDate() {
        return fields[1];
    }
}
