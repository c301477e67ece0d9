/*
 * Holds no state and has no behavior; the only thing it offers is an empty instance.
 */
package com.evdazo.android.common.util.rfid.config;

/**
 * The RFID profiles of a project. The RFID functions that fill and read it belong to a plugin
 * that is not part of this app, so nothing is kept here yet.
 */
public class RfidProfileRepository {

    public RfidProfileRepository() {
    }
}
