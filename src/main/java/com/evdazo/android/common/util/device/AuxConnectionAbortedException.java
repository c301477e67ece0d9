package com.evdazo.android.common.util.device;

/**
 * Signals that an aux connection was aborted.
 */
public class AuxConnectionAbortedException extends Exception {
}
