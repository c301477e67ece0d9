/*
 * Splits a decoded configuration string at its first '|' into a function name and the remaining
 * arguments.
 */
package com.evdazo.android.mcllauncher.configure.model;

/**
 * The decoded data of a configuration: a function name followed by its arguments, separated by
 * '|' ("UNPAIRING|1").
 */
public class ConfigurationPayload {

    private final String functionName;
    private final String[] arguments;

    public ConfigurationPayload(String data) {
        // Null data gives a null function name and no arguments; data without a '|' is entirely
        // the function name.
        int separator = data == null ? -1 : data.indexOf('|');
        functionName = separator < 0 ? data : data.substring(0, separator);
        // The limit -1 keeps empty arguments: "MANUAL_PAIRING|abc||dom" gives abc, an empty string
        // and dom, and "X|" gives one empty argument.
        arguments = separator < 0 ? new String[0] : data.substring(separator + 1).split("\\|", -1);
    }

    public String[] getArguments() {
        return arguments;
    }

    public String getFunctionName() {
        return functionName;
    }
}
