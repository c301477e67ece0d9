/*
 * Declares the identity and network queries, reporting the connection both as a ConnectionType and
 * as its name.
 */
package com.evdazo;

/**
 * The device as the engine queries it; handed to the engine by MclEngineProxy.Initialize.
 */
public interface IMclTerminalService {

    String GetESN();

    String GetUSN();

    String GetDeviceName();

    ConnectionType GetConnectionTypeId();

    String GetConnectionTypeName();

    String GetWifiMacAddress();

    String GetBluetoothMacAddress();
}
