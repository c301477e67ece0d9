/*
 * Defines a single reason, eWriteDone.
 */
package com.evdazo;

/**
 * Why a record of a file table is closed (MclFileTable.Done).
 */
public enum DoneReason {
    eWriteDone
}
