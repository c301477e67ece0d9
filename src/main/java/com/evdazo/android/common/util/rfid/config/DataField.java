/*
 * Lockable parts of a tag: the two passwords and the EPC, TID and user banks.
 */
package com.evdazo.android.common.util.rfid.config;

/**
 * Parts of a Gen2 tag a lock applies to.
 */
public enum DataField {
    KILL_PWD, ACCESS_PWD, EPC, TID, USR
}
