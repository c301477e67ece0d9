/*
 * Plain constants with no codes of their own, so only their names and their order tell them apart.
 */
package com.evdazo.android.common.util.rfid;

/**
 * Outcomes of the RFID operations of a reader.
 */
public enum RfidReturnValue implements IRfidReturnValue {
    RFID_API_SUCCESS,
    RFID_API_UNKNOWN_ERROR,
    RFID_CAP_NOT_SUPPORTED,
    RFID_NO_TAG_ID_SPECIFIED,
    RFID_ACCESS_IN_PROGRESS,
    RFID_ACCESS_TAG_NOT_FOUND,
    RFID_ACCESS_TAG_READ_FAILED,
    RFID_ACCESS_TAG_WRITE_FAILED,
    RFID_ACCESS_TAG_LOCK_FAILED,
    RFID_ACCESS_TAG_KILL_FAILED,
    RFID_MEMORY_OVERRUN
}
