/*
 * Singleton whose registration step registers no variables and only writes a warning to the
 * Android log, so calling it any number of times has no other effect.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.util.Log;

/**
 * Named variables of Bluetooth LE IoT sensors. Nothing in this app says which sensors or
 * variables these are, so none is registered: like the aux devices this app does not support
 * (SerialAux, FileAux), it only says so in the log.
 */
public class IoTSensorNamedVariableProvider {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final IoTSensorNamedVariableProvider INSTANCE = new IoTSensorNamedVariableProvider();

    public static IoTSensorNamedVariableProvider getInstance() {
        return INSTANCE;
    }

    public void performRegistration() {
        Log.w("MclDroidJava", "IoT sensor variables not supported.");
    }
}
