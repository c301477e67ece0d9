/*
 * Names each network connection kind together with the text shown for it; ThirdG displays as "3G"
 * because a constant name cannot start with a digit.
 */
package com.evdazo;

/**
 * The kind of network connection, as reported to the engine (IMclTerminalService) and to scripts
 * (NET_CONNECTION_TYPE).
 */
public enum ConnectionType {
    None("None"),
    Ethernet("Ethernet"),
    Wireless("Wireless"),
    Edge("Edge"),
    ThirdG("3G"),
    LTE("LTE"),
    Gprs("GPRS");

    private final String displayName;

    ConnectionType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
