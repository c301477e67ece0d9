/*
 * Keeps aux devices by case-insensitive name. registerAux turns a type name into a device through
 * makeAux and replaces any device already under that name. getAux looks devices up, and terminate
 * closes every device and empties the map.
 */
package com.evdazo.android.common.util.device;

import java.util.HashMap;
import java.util.Map;

public class AuxRepository {

    private Map<String, AbstractAux> auxMap = new HashMap<String, AbstractAux>();

    public AuxRepository() {
    }

    public boolean registerAux(String deviceName, String type, String parameter, String charsetString) {

        // Upper-casing here and in getAux makes names case-insensitive.
        deviceName = deviceName.toUpperCase();
        if(auxMap.containsKey(deviceName)) {  // replace the old aux with a new device
            // The old device is closed before the new one is built. After InvalidAuxParameter the
            // closed device stays mapped; after an unknown type it is removed.
            auxMap.get(deviceName).safeClose();
        }

        AbstractAux aux;

        try {
            // valueOf throws IllegalArgumentException for an unknown type name; it is turned into
            // false like InvalidAuxParameter.
            aux = makeAux(AbstractAux.AUX_TYPE.valueOf(type), parameter, charsetString);
        } catch (InvalidAuxParameter e) {
            return false;
        } catch (IllegalArgumentException e) {
            auxMap.remove(deviceName);
            return false;
        }

        auxMap.put(deviceName, aux);

        return true;
    }


    private static AbstractAux makeAux(AbstractAux.AUX_TYPE deviceType, String parameter, String charsetStrings) throws InvalidAuxParameter {
        // Every type other than BTVCOMM, SOCKET and FILE, meaning COM1 to COM9, builds a
        // SerialAux.
        switch(deviceType) {
            case BTVCOMM:
                return new BlueToothAux(parameter, charsetStrings);
            case SOCKET:
                return new SocketAux(parameter, charsetStrings);
            case FILE:
                return new FileAux(parameter, charsetStrings);
            default:
                return new SerialAux(deviceType, parameter, charsetStrings);
        }

    }

    public AbstractAux getAux(String deviceName) {
        return auxMap.get(deviceName.toUpperCase());
    }

    public void terminate() {
        // Each device is closed with safeClose before the map is emptied.
        for (AbstractAux aux:auxMap.values()) {
            aux.safeClose();
        }
        auxMap.clear();
    }
}
