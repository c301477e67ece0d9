package com.evdazo.android.common.util.rfid.addon;

/**
 * Read-only view of the attached RFID reader's state, plus one setter for the antenna power.
 */
public interface IRfidAddonSystemVariable {
    int getBatteryLevel();
    boolean isCharging();

    /**
     * Returns the serial number of the Rfid
     */
    String getSerialNumber();

    /**
     * Returns the model of the rfid
     */
    String getModelName();

    /**
     * Returns the firmware revision of the rfid
     */
    String getFirmwareVersion();

    /**
     * Returns the Bluetooth address of the rfid reader
     */
    String getBluetoothAddress();

    /**
     * Returns true if the rfid reader is currently connected, otherwise returns false
     */
    boolean isReaderConnected();

    /**
     * Returns the currently configured regulatory region
     */
    String getConfiguredRegulatoryRegion();

    /**
     * Returns the list of configured channels
     */
    String[] getConfiguredChannels();

    /**
     * Reports whether the antenna power is on, as a boolean rather than a power level.
     */
    boolean getConfiguredAntennaPower();

    /**
     * Attempts to set the antenna power. Returns true if the command is accepted, otherwise returns false.
     */
    boolean setConfiguredAntennaPower(boolean radioIsPowered);
}
