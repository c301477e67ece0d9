package com.evdazo.android.common.util.rfid;

/**
 * Outcome of an RFID operation, as RfidResults carries it.
 */
public interface IRfidReturnValue {
}
